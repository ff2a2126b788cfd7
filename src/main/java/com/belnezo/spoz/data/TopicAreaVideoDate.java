/*
 * One entry of a topic area's video_type_list: video_type is read from the JSON key of the same
 * name, while topic_code is public, has no key annotation and defaults to an empty string.
 */
package com.belnezo.spoz.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TopicAreaVideoDate implements  Serializable{

    @SerializedName("video_type")
    private String video_type="";
    public String topic_code = "";



    public String getTopic_code() {
        return topic_code;
    }

    public void setTopic_code(String topic_code) {
        this.topic_code = topic_code;
    }

    public String getVideo_type() {
        return video_type;
    }

    public void setVideo_type(String video_type) {
        this.video_type = video_type;
    }
}

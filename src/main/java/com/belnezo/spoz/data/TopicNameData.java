/*
 * Holds one topic's name and introduction text for one language as four strings (topic code,
 * language tag, name and introduction), each bound by Gson to the JSON key of the same name. The
 * fields are public and also have getters and setters, and all default to empty strings rather
 * than null.
 */
package com.belnezo.spoz.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TopicNameData implements Serializable {
    @SerializedName("topic_code")
    public String topic_code = "";

    @SerializedName("topic_lang")
    public String topic_lang="";

    @SerializedName("topic_name")
    public String topic_name="";

    @SerializedName("topic_introduction_name") public String topic_introduction_name="";

    public String getTopic_code() {
        return topic_code;
    }

    public void setTopic_code(String topic_code) {
        this.topic_code = topic_code;
    }

    public String getTopic_introduction_name() {
        return topic_introduction_name;
    }

    public void setTopic_introduction_name(String topic_introduction_name) {
        this.topic_introduction_name = topic_introduction_name;
    }

    public String getTopic_lang() {
        return topic_lang;
    }

    public void setTopic_lang(String topic_lang) {
        this.topic_lang = topic_lang;
    }

    public String getTopic_name() {
        return topic_name;
    }

    public void setTopic_name(String topic_name) {
        this.topic_name = topic_name;
    }
}

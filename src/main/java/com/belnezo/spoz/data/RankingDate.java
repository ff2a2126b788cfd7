/*
 * Holds one ranking entry that Gson maps from video_code, email, in_ranking and rank, all kept as
 * strings. The email is stored in ApiEncrypt form and decrypted when read.
 */
package com.belnezo.spoz.data;

import com.google.gson.annotations.SerializedName;
import com.belnezo.spoz.api.ApiEncrypt;
import com.belnezo.spoz.library.MyVariable;

import java.io.Serializable;

public class RankingDate implements Serializable {

    @SerializedName("video_code")
    private String video_code;
    @SerializedName("email")
    private String email;
    @SerializedName("in_ranking")
    private String in_ranking;
    @SerializedName("rank")
    private String rank;

    public void setEmail(String email) {
        // Encrypts only text that MyVariable.getDataHaveEncode does not report as already encoded,
        // so either form may be passed in.
        if (!MyVariable.getDataHaveEncode(email)) {
            this.email = ApiEncrypt.encryptData(email);
        }else{
            this.email=email;
        }
    }

    /**
     * If ApiEncrypt.decryptData returns an empty string, the stored value is returned as it is.
     */
    public String getEmail() {
        String value= ApiEncrypt.decryptData(this.email);
        if(value.equals("")){
            value=this.email;
        }
        return value;
    }

    public String getIn_ranking() {
        return in_ranking;
    }

    public String getRank() {
        return rank;
    }

    public String getVideo_code() {
        return video_code;
    }

    public void setIn_ranking(String in_ranking) {
        this.in_ranking = in_ranking;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public void setVideo_code(String video_code) {
        this.video_code = video_code;
    }
}

package com.belnezo.spoz.data;

/**
 * 課程的下一段 (StringAnalysis.getAllCourseMessage): the app that runs it and the course handed to
 * it.
 */
public class CourseProjectObject {
    public String finalNextPageName = "";
    public String finalJson = "";
    //還有其他程式的課程未完成
    public boolean UnFinish = false;

    public String getAccount() {
        return AIExerciseObject.getJsonValue(finalJson, "account");
    }

    public String getMemberCode() {
        return AIExerciseObject.getJsonValue(finalJson, "memberCode");
    }
}

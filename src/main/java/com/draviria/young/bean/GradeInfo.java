package com.draviria.young.bean;

/**
 * One grade row of the grade dialog, e.g. "K1(一年级)".
 */
public class GradeInfo {
    private String grade;

    public GradeInfo(String grade) {
        this.grade = grade;
    }

    public String getGrade() {
        return grade;
    }
}

/*
 * Holds one multiple-choice question attached to an ad: its id, title and the AnswerEntity
 * options.
 */
package com.zalnetia.weile.entity;

import java.util.List;

/**
 * 广告的一道选择题及其选项。
 */
public class QuestionEntity {
    private String questionId;
    private String title;
    /**
     * Null when unset; the getter returns the same list, so reordering it changes the options seen
     * through this question.
     */
    private List<AnswerEntity> answer;

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<AnswerEntity> getAnswer() {
        return answer;
    }

    public void setAnswer(List<AnswerEntity> answer) {
        this.answer = answer;
    }
}

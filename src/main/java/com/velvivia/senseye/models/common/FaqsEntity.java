package com.velvivia.senseye.models.common;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * A tab of the FAQ screen: its title (string faqs_tab_ + title in lower case) and questions.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FaqsEntity {

    private String title;
    private List<QuestionsEntity> questions;

    public FaqsEntity() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<QuestionsEntity> getQuestions() {
        return questions;
    }

    public void setQuestions(List<QuestionsEntity> questions) {
        this.questions = questions;
    }
}

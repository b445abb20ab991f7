/*
 * Holds one question with its text, description and order. Jackson fills it through the setters
 * and skips unknown JSON keys.
 */
package com.velvivia.senseye.models.common;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class QuestionsEntity {

    /**
     * order is text, so comparing it as a string puts "10" before "2".
     */
    private String order;
    private String question;
    private String description;

    public void setOrder(String order) {
        this.order = order;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getOrder() {
        return order;
    }

    public String getQuestion() {
        return question;
    }

    public String getDescription() {
        return description;
    }
}

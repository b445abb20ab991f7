/*
 * Holds a list of FAQ entries through a getter and a setter, with no parceling and no Meta block.
 */
package com.velvivia.senseye.models;

import com.velvivia.senseye.models.common.FaqsEntity;

import java.util.List;

public class FaqsTO {

    public void setFaqs(List<FaqsEntity> faqs) {
        this.faqs = faqs;
    }

    public List<FaqsEntity> getFaqs() {
        return faqs;
    }

    private List<FaqsEntity> faqs;
}

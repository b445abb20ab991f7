/*
 * Shows one tab per FAQ category, each a FaqFragment holding that category's questions and
 * descriptions. getItem and getPageTitle both index faqsTO.getFaqs() by position, so that list
 * needs at least numbOfTabs entries. getItem flattens one FaqsEntity into two parallel string
 * lists through getText.
 */
package com.velvivia.senseye.view.components.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.velvivia.senseye.models.FaqsTO;
import com.velvivia.senseye.models.common.FaqsEntity;
import com.velvivia.senseye.models.common.QuestionsEntity;
import com.velvivia.senseye.utils.ApplicationUtils;
import com.velvivia.senseye.view.fragments.FaqFragment;

import java.util.ArrayList;

/**
 * Adapter for faq page with tabs layout
 */
public class FaqPagerAdapter extends FragmentStatePagerAdapter {
    private int numbOfTabs;
    private FaqsTO faqsTO;
    private Context context;

    public FaqPagerAdapter(Context c, FragmentManager fm, FaqsTO faqsTO,
                           int numbOfTabs) {
        super(fm);
        this.faqsTO = faqsTO;
        this.numbOfTabs = numbOfTabs;
        // Keeps the application context rather than the passed one, so the adapter holds no
        // reference to a short-lived Activity.
        context = c.getApplicationContext();
    }

    @Override
    public Fragment getItem(int position) {
        // New lists are built on every call, so each fragment receives its own lists.
        ArrayList<String> faqQuestions = new ArrayList<>();
        ArrayList<String> faqDescription = new ArrayList<>();

        FaqsEntity item = this.faqsTO.getFaqs().get(position);

        getText(item, faqQuestions, faqDescription);

        return FaqFragment.newInstance(faqQuestions, faqDescription);
    }

    /**
     * Appends each question to q and its description to a, keeping the two lists index-aligned. A
     * category with no questions gives two empty lists.
     */
    private void getText(FaqsEntity item, ArrayList<String> q, ArrayList<String> a) {
        for (QuestionsEntity vItem : item.getQuestions()) {
            q.add(vItem.getQuestion());
            a.add(vItem.getDescription());
        }
    }

    @Override
    public int getCount() {
        // The tab count comes from the caller, not from the size of the FAQ list.
        return this.numbOfTabs;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        FaqsEntity item = this.faqsTO.getFaqs().get(position);

        // The raw category title goes through ApplicationUtils.getTabTitle to produce the tab
        // label.
        return ApplicationUtils.getTabTitle(context, item.getTitle());
    }
}

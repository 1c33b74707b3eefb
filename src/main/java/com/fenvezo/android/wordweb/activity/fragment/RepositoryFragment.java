package com.fenvezo.android.wordweb.activity.fragment;

import android.text.TextUtils;

import java.util.List;

/**
 * Fragment that works on a repository.
 */
public abstract class RepositoryFragment extends BaseFragment
{
    protected BookmarkRecentFragment repository;

    /**
     * Get the title of this fragment.
     */
    public abstract String getShareText();


    public void setRepository(BookmarkRecentFragment repository) {
        this.repository = repository;
    }

    public String joinLines(List<String> lines)
    {
        if (lines == null) {
            return "";
        }
        return TextUtils.join("\n", lines);
    }
}

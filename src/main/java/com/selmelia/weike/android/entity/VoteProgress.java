/*
 * Describes one vote option, with its sequence text, content and current vote count, as a
 * serializable bean set through setters.
 */
package com.selmelia.weike.android.entity;

import java.io.Serializable;

/**
 * 投票选项实体
 */
public class VoteProgress implements Serializable
{
    private static final long serialVersionUID = 1877016629853026734L;

    /**
     * 选项序号，从 "1" 开始
     */
    private String optionSeq;

    /**
     * 选项内容
     */
    private String content;

    /**
     * 得票数
     */
    private int voteNum;

    public VoteProgress()
    {
    }

    /**
     * Returned as text, so matching it against another sequence has to use equals rather than ==.
     */
    public String getOptionSeq()
    {
        return optionSeq;
    }

    public void setOptionSeq(String optionSeq)
    {
        this.optionSeq = optionSeq;
    }

    public String getContent()
    {
        return content;
    }

    public void setContent(String content)
    {
        this.content = content;
    }

    public int getVoteNum()
    {
        return voteNum;
    }

    public void setVoteNum(int voteNum)
    {
        this.voteNum = voteNum;
    }
}

/*
 * Carries one vote as seen by the current user: its options, status code, option type, voter
 * count, whether this user may vote, and which option this user already checked. There are only
 * plain getters and setters, and no field is validated or derived from another.
 */
package com.selmelia.weike.android.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 投票内容实体
 */
public class MyVoteList implements Serializable
{
    private static final long serialVersionUID = 6510348724693357402L;

    /**
     * 投票选项
     */
    private List<VoteProgress> optionList;

    /**
     * 投票状态：1 进行中
     */
    private int state;

    /**
     * 已选选项序号，"0" 表示未选
     */
    private String checkOptionSeq;

    /**
     * 选项类型：1 单选
     */
    private int optionType;

    /**
     * 当前用户是否可投票
     */
    private boolean voteEnable;

    /**
     * 投票人数
     */
    private int voteUserNum;

    public MyVoteList()
    {
    }

    public List<VoteProgress> getOptionList()
    {
        // Returns the held list itself, so changes made through it show in this object; it is null
        // until setOptionList is called.
        return optionList;
    }

    public void setOptionList(List<VoteProgress> optionList)
    {
        this.optionList = optionList;
    }

    public int getState()
    {
        return state;
    }

    public void setState(int state)
    {
        this.state = state;
    }

    /**
     * Returned as a String, not an int, so a check for no choice has to compare against the text
     * "0" rather than the number.
     */
    public String getCheckOptionSeq()
    {
        return checkOptionSeq;
    }

    public void setCheckOptionSeq(String checkOptionSeq)
    {
        this.checkOptionSeq = checkOptionSeq;
    }

    public int getOptionType()
    {
        return optionType;
    }

    public void setOptionType(int optionType)
    {
        this.optionType = optionType;
    }

    public boolean isVoteEnable()
    {
        return voteEnable;
    }

    public void setVoteEnable(boolean voteEnable)
    {
        this.voteEnable = voteEnable;
    }

    public int getVoteUserNum()
    {
        return voteUserNum;
    }

    public void setVoteUserNum(int voteUserNum)
    {
        this.voteUserNum = voteUserNum;
    }
}

/*
 * Fixed label arrays for the company-side pickers, shared by the screens that show them. Positions
 * matter, because a pick may be sent as index + 1; for example, RESULT_OPTIONS index 2 is sent as
 * 3. Reordering an array therefore changes what the backend receives.
 */
package com.lorrera.recruit.utils;

/** Choices of the company pickers; a pick is sent by its text or by its index + 1. */
public class DelayDayOptions {

    /** Days a job is extended by; the text is sent as delay_day. */
    public static final String[] options = {"7", "15", "30", "60"};

    /** Interview result; index 2 (did not attend) asks for a reason. */
    public static final String[] RESULT_OPTIONS = {"面试通过", "面试未通过", "未参加面试"};

    /** Why the candidate did not attend; index 1 (no notice) warns the candidate. */
    public static final String[] CANCEL_REASON_OPTIONS = {"已提前告知", "未告知未到场", "其他原因"};

    /**
     * Index 0 is the no-filter choice, as it is in both time filters.
     */
    public static final String[] STATUS_OPTIONS = {"全部", "待面试", "已面试", "未参加"};

    /** Interview-time filter when demand type is "1". */
    public static final String[] TIME_OPTIONS_A = {"全部", "今天", "明天", "本周"};

    /** Interview-time filter for the other demand types. */
    public static final String[] TIME_OPTIONS_B = {"全部", "本周", "本月", "更早"};
}

package com.github.zentanex.textcounter;

public final class R {
    public static final class attr {
        /**
         * Should we start counting from the xml?
         */
        public static final int autoStart=0x7f010057;
        /**
         * Final value to count to
         */
        public static final int endValue=0x7f010055;
        /**
         * Should the text be formatted with commas etc?
         */
        public static final int formatText=0x7f010056;
        /**
         * Amount to increment per iteration
         */
        public static final int incrementValue=0x7f010053;
        /**
         * A prefix for the text
         */
        public static final int prefix=0x7f010050;
        /**
         * Initial value to count from
         */
        public static final int startValue=0x7f010054;
        /**
         * A suffix for the text
         */
        public static final int suffix=0x7f010051;
        /**
         * Time interval in milliseconds
         */
        public static final int timeInterval=0x7f010052;
        /**
         * Type of the number to display
         */
        public static final int type=0x7f010058;
    }
    public static final class id {
        public static final int both=0x7f0e002b;
        public static final int decimal=0x7f0e002c;
        public static final int integer=0x7f0e002d;
    }
    public static final class styleable {
        /**  Attributes that can be used with a CounterView.
         @see #CounterView_android_text
         @see #CounterView_autoStart
         @see #CounterView_endValue
         @see #CounterView_formatText
         @see #CounterView_incrementValue
         @see #CounterView_prefix
         @see #CounterView_startValue
         @see #CounterView_suffix
         @see #CounterView_timeInterval
         @see #CounterView_type
         */
        public static final int[] CounterView = {
                0x0101014f, 0x7f010050, 0x7f010051, 0x7f010052,
                0x7f010053, 0x7f010054, 0x7f010055, 0x7f010056,
                0x7f010057, 0x7f010058
        };
        /**
         * <p>This symbol is the offset where the {@link android.R.attr#text}
         * attribute's value can be found in the {@link #CounterView} array.
         */
        public static final int CounterView_android_text = 0;
        /**
         * <p>This symbol is the offset where the {@link com.github.zentanex.textcounter.R.attr#autoStart}
         * attribute's value can be found in the {@link #CounterView} array.
         */
        public static final int CounterView_autoStart = 8;
        /**
         * <p>This symbol is the offset where the {@link com.github.zentanex.textcounter.R.attr#endValue}
         * attribute's value can be found in the {@link #CounterView} array.
         */
        public static final int CounterView_endValue = 6;
        /**
         * <p>This symbol is the offset where the {@link com.github.zentanex.textcounter.R.attr#formatText}
         * attribute's value can be found in the {@link #CounterView} array.
         */
        public static final int CounterView_formatText = 7;
        /**
         * <p>This symbol is the offset where the {@link com.github.zentanex.textcounter.R.attr#incrementValue}
         * attribute's value can be found in the {@link #CounterView} array.
         */
        public static final int CounterView_incrementValue = 4;
        /**
         * <p>This symbol is the offset where the {@link com.github.zentanex.textcounter.R.attr#prefix}
         * attribute's value can be found in the {@link #CounterView} array.
         */
        public static final int CounterView_prefix = 1;
        /**
         * <p>This symbol is the offset where the {@link com.github.zentanex.textcounter.R.attr#startValue}
         * attribute's value can be found in the {@link #CounterView} array.
         */
        public static final int CounterView_startValue = 5;
        /**
         * <p>This symbol is the offset where the {@link com.github.zentanex.textcounter.R.attr#suffix}
         * attribute's value can be found in the {@link #CounterView} array.
         */
        public static final int CounterView_suffix = 2;
        /**
         * <p>This symbol is the offset where the {@link com.github.zentanex.textcounter.R.attr#timeInterval}
         * attribute's value can be found in the {@link #CounterView} array.
         */
        public static final int CounterView_timeInterval = 3;
        /**
         * <p>This symbol is the offset where the {@link com.github.zentanex.textcounter.R.attr#type}
         * attribute's value can be found in the {@link #CounterView} array.
         */
        public static final int CounterView_type = 9;
    }
}

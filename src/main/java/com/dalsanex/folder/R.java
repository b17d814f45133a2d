package com.dalsanex.folder;

public final class R {
    public static final class attr {
        public static final int backgroundColor=0x7f010000;
        public static final int textColor=0x7f010001;
    }
    public static final class drawable {
        public static final int arrow=0x7f02000d;
        public static final int btn_close=0x7f02001f;
        public static final int folder_arrow_down=0x7f020028;
        public static final int ic_menu_add=0x7f02006b;
        public static final int icon=0x7f020070;
        public static final int icon_folder=0x7f020075;
        public static final int rounded_border_dark=0x7f02009d;
    }
    public static final class id {
        public static final int Button01=0x7f0a003a;
        public static final int Button02=0x7f0a003b;
        public static final int LinearLayout01=0x7f0a0015;
        public static final int ListView01=0x7f0a0038;
        public static final int TextView01=0x7f0a0009;
        public static final int arrowView1=0x7f0a0039;
        public static final int editText1=0x7f0a0036;
        public static final int imageView1=0x7f0a001c;
        public static final int textView1=0x7f0a000f;
    }
    public static final class layout {
        public static final int edittext=0x7f030010;
        public static final int folderselector=0x7f030019;
        public static final int folderselector_listview=0x7f03001a;
    }
    public static final class string {
        public static final int no_folders=0x7f060002;
        public static final int selectFolder=0x7f060001;
    }
    public static final class style {
        public static final int arrowview=0x7f070002;
    }
    public static final class styleable {
        /** Attributes that can be used with a ArrowView.
       <p>Includes the following attributes:</p>
       <table>
       <colgroup align="left" />
       <colgroup align="left" />
       <tr><th>Attribute</th><th>Description</th></tr>
       <tr><td><code>{@link #ArrowStyleable_backgroundColor com.dalsanex.folder:backgroundColor}</code></td><td></td></tr>
       <tr><td><code>{@link #ArrowStyleable_textColor com.dalsanex.folder:textColor}</code></td><td></td></tr>
       </table>
       @see #ArrowStyleable_backgroundColor
       @see #ArrowStyleable_textColor
     */
        public static final int[] ArrowStyleable={
            0x7f010000, 0x7f010001
        };
        /**
          <p>This symbol is the offset where the {@link com.dalsanex.folder.R.attr#backgroundColor}
          attribute's value can be found in the {@link #ArrowStyleable} array.
          @attr name com.dalsanex.folder:backgroundColor
        */
        public static final int ArrowStyleable_backgroundColor=0;
        /**
          <p>This symbol is the offset where the {@link com.dalsanex.folder.R.attr#textColor}
          attribute's value can be found in the {@link #ArrowStyleable} array.
          @attr name com.dalsanex.folder:textColor
        */
        public static final int ArrowStyleable_textColor=1;
    }
}

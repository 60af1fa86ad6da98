package com.brirerel.trainQuery;


public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int black=0x7f040003;
        public static final int blue=0x7f040000;
        public static final int green=0x7f040004;
        public static final int grey=0x7f040002;
        public static final int red=0x7f040001;
        public static final int white=0x7f040005;
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
        public static final int indexbg=0x7f020001;
        public static final int stat_notify_marketplace_update=0x7f020002;
        public static final int top=0x7f020003;
    }
    public static final class id {
        public static final int WebView2=0x7f070007;
        public static final int WebViewYu=0x7f070020;
        public static final int WebViewYu1=0x7f070002;
        public static final int addyupiao=0x7f07001f;
        public static final int closeSubmit=0x7f07000a;
        public static final int closeSubmityu=0x7f070023;
        public static final int closeSubmityu1=0x7f070005;
        public static final int codetype=0x7f070012;
        public static final int datepicker1=0x7f07001e;
        public static final int datepicker11=0x7f070001;
        public static final int down_tv=0x7f07001b;
        public static final int end1=0x7f07000e;
        public static final int group_a=0x7f070024;
        public static final int group_b=0x7f070026;
        public static final int group_c=0x7f070028;
        public static final int item_a=0x7f070025;
        public static final int item_b=0x7f070027;
        public static final int item_c=0x7f070029;
        public static final int list1=0x7f070010;
        public static final int list2=0x7f070014;
        public static final int list3=0x7f070018;
        public static final int mGHView_1=0x7f070019;
        public static final int mGHView_2=0x7f070006;
        public static final int mGHView_3=0x7f07001d;
        public static final int moretitle=0x7f07001a;
        public static final int pb=0x7f07001c;
        public static final int query1=0x7f07000f;
        public static final int query2=0x7f070013;
        public static final int query3=0x7f070017;
        public static final int ring=0x7f070008;
        public static final int ringing=0x7f070022;
        public static final int ringings=0x7f070009;
        public static final int ringyu=0x7f070021;
        public static final int ringyu1=0x7f070004;
        public static final int start1=0x7f07000c;
        public static final int stationId=0x7f070016;
        public static final int stoe1=0x7f07000d;
        public static final int widget_layout_Blue=0x7f07000b;
        public static final int widget_layout_green=0x7f070011;
        public static final int widget_layout_red=0x7f070015;
        public static final int woobooadback=0x7f070003;
        public static final int youmiadbacks1=0x7f070000;
    }
    public static final class layout {
        public static final int addyupiao=0x7f030000;
        public static final int line=0x7f030001;
        public static final int main=0x7f030002;
        public static final int more=0x7f030003;
        public static final int notification=0x7f030004;
        public static final int yupiao=0x7f030005;
    }
    public static final class menu {
        public static final int a_menu=0x7f060000;
        public static final int b_menu=0x7f060001;
        public static final int c_menu=0x7f060002;
    }
    public static final class string {
        public static final int add=0x7f050018;
        public static final int addyupiao=0x7f050019;
        public static final int app_name=0x7f050001;
        public static final int author=0x7f050002;
        public static final int chaxunqujian=0x7f050016;
        public static final int cityorsta=0x7f050014;
        public static final int contact=0x7f050003;
        public static final int date=0x7f050004;
        public static final int day=0x7f050007;
        public static final int detail=0x7f05000e;
        public static final int end=0x7f05000a;
        public static final int hello=0x7f050000;
        public static final int month=0x7f050006;
        public static final int or=0x7f05000d;
        public static final int query=0x7f05000c;
        public static final int researching=0x7f050017;
        public static final int researchover=0x7f050015;
        public static final int ring=0x7f050010;
        public static final int ringing=0x7f050012;
        public static final int set=0x7f050008;
        public static final int start=0x7f050009;
        public static final int submit=0x7f050011;
        public static final int trains=0x7f05000b;
        public static final int wwwing=0x7f050013;
        public static final int year=0x7f050005;
        public static final int yupiao=0x7f05000f;
    }
}

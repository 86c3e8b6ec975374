package com.leo.incomingcall;

public final class R {
    public static final class array {
        public static final int adduser_menus=0x7f050000;
        public static final int groupclickitems=0x7f050002;
        public static final int groupclickitemsnodel=0x7f050003;
        public static final int incomingoperatetype=0x7f050001;
        public static final int user_click=0x7f050004;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int azure=0x7f060001;
        public static final int black=0x7f060004;
        public static final int darkgray=0x7f060003;
        public static final int steelblue=0x7f060002;
        public static final int touming=0x7f060000;
    }
    public static final class drawable {
        public static final int delete=0x7f020000;
        public static final int group_answer=0x7f020001;
        public static final int group_other=0x7f020002;
        public static final int group_refuse=0x7f020003;
        public static final int ic_menu_back=0x7f020004;
        public static final int icon=0x7f020005;
        public static final int menu_about=0x7f020006;
        public static final int menu_add=0x7f020007;
        public static final int menu_adduser=0x7f020008;
        public static final int menu_back=0x7f020009;
        public static final int menu_clear=0x7f02000a;
        public static final int menu_delete=0x7f02000b;
        public static final int menu_desc=0x7f02000c;
        public static final int menu_exit=0x7f02000d;
        public static final int menu_help=0x7f02000e;
        public static final int menu_record=0x7f02000f;
        public static final int menu_start_service=0x7f020010;
        public static final int menu_stop_service=0x7f020011;
        public static final int menu_update=0x7f020012;
        public static final int select_off=0x7f020013;
        public static final int select_on=0x7f020014;
        public static final int service_start=0x7f020015;
        public static final int service_stop=0x7f020016;
        public static final int setting=0x7f020017;
        public static final int shield=0x7f020018;
        public static final int start=0x7f020019;
        public static final int start_click=0x7f02001a;
        public static final int stop=0x7f02001b;
        public static final int stop_click=0x7f02001c;
        public static final int user=0x7f02001d;
    }
    public static final class id {
        public static final int AdLinearLayout=0x7f07000c;
        public static final int LinearLayout01=0x7f070029;
        public static final int OfferProgressBar=0x7f07002c;
        public static final int RelativeLayout01=0x7f07002a;
        public static final int add_group_button=0x7f07000f;
        public static final int ads=0x7f07000b;
        public static final int cancel_button=0x7f070010;
        public static final int choosetime=0x7f070015;
        public static final int content1_text=0x7f07001e;
        public static final int content2_text=0x7f070020;
        public static final int download_progress=0x7f07001c;
        public static final int end_time=0x7f070019;
        public static final int feedback=0x7f070034;
        public static final int groupaddbuttonview=0x7f07000e;
        public static final int groupcontent=0x7f070011;
        public static final int groupname=0x7f070012;
        public static final int hours24=0x7f070016;
        public static final int incomingservicenotificationid=0x7f07000a;
        public static final int item_enable=0x7f070023;
        public static final int item_icon=0x7f070021;
        public static final int item_operate=0x7f070026;
        public static final int item_text=0x7f070022;
        public static final int item_text_name=0x7f070024;
        public static final int item_text_number=0x7f070025;
        public static final int itemid=0x7f070003;
        public static final int itemnameid=0x7f070002;
        public static final int list=0x7f070027;
        public static final int menu_adduser=0x7f07003a;
        public static final int menu_delalluser=0x7f07003b;
        public static final int menu_deleteall=0x7f070038;
        public static final int menu_service_control=0x7f070030;
        public static final int menuabout=0x7f070037;
        public static final int menuadd=0x7f07002f;
        public static final int menuback=0x7f070039;
        public static final int menuexit=0x7f070033;
        public static final int menuintroduce=0x7f070036;
        public static final int menurecord=0x7f070031;
        public static final int menuupdate=0x7f070032;
        public static final int moresoftware=0x7f070035;
        public static final int nodata_text=0x7f070028;
        public static final int offersWebView=0x7f07002b;
        public static final int operatetype=0x7f070013;
        public static final int phone=0x7f07001b;
        public static final int service_start_but=0x7f07002d;
        public static final int service_stop_but=0x7f07002e;
        public static final int start_time=0x7f070018;
        public static final int timetype=0x7f070014;
        public static final int title1_text=0x7f07001d;
        public static final int title2_text=0x7f07001f;
        public static final int tmpid1=0x7f070004;
        public static final int tmpid2=0x7f070005;
        public static final int tmpid3=0x7f070006;
        public static final int tmpid4=0x7f070007;
        public static final int tmpid5=0x7f070008;
        public static final int tmpid6=0x7f070009;
        public static final int true_or_false=0x7f07000d;
        public static final int username=0x7f07001a;
        public static final int usernameid=0x7f070000;
        public static final int userphoneid=0x7f070001;
        public static final int view_settime=0x7f070017;
    }
    public static final class layout {
        public static final int addgroup=0x7f030000;
        public static final int adduser=0x7f030001;
        public static final int download=0x7f030002;
        public static final int help=0x7f030003;
        public static final int item=0x7f030004;
        public static final int item_userlist=0x7f030005;
        public static final int item_userlist_add=0x7f030006;
        public static final int list=0x7f030007;
        public static final int main=0x7f030008;
        public static final int offers_web_view=0x7f030009;
        public static final int widget=0x7f03000a;
    }
    public static final class menu {
        public static final int main_menu=0x7f0a0000;
        public static final int record_menu=0x7f0a0001;
        public static final int userlist_menu=0x7f0a0002;
    }
    public static final class string {
        public static final int about=0x7f080030;
        public static final int aboutcontent=0x7f080031;
        public static final int addsuccess=0x7f080011;
        public static final int adduser=0x7f080003;
        public static final int addusertip=0x7f080005;
        public static final int addusertitle=0x7f08000c;
        public static final int alreadyexist=0x7f080010;
        public static final int app_name=0x7f080000;
        public static final int back=0x7f080033;
        public static final int calltime=0x7f080037;
        public static final int cancel=0x7f080009;
        public static final int checkupdate=0x7f08003c;
        public static final int checkupdatefailed=0x7f080040;
        public static final int choosegroup=0x7f08002e;
        public static final int chooseoperate=0x7f080027;
        public static final int choosetime=0x7f08001d;
        public static final int choosetimedesc=0x7f08001e;
        public static final int choosetype=0x7f080017;
        public static final int click_to_set=0x7f08002a;
        public static final int confirmdelgroup=0x7f080026;
        public static final int confirmupdate=0x7f08003f;
        public static final int createselfgroup=0x7f080001;
        public static final int delalluserconfirm=0x7f08003a;
        public static final int delallusersuccess=0x7f08003b;
        public static final int deleteall=0x7f080034;
        public static final int deleteallconfirm=0x7f080035;
        public static final int deletealluser=0x7f080004;
        public static final int deleteuser=0x7f080012;
        public static final int disabled=0x7f080025;
        public static final int downloadsuccess=0x7f080041;
        public static final int enabled=0x7f080024;
        public static final int endtime=0x7f08001c;
        public static final int exitsystem=0x7f080002;
        public static final int feedback=0x7f080039;
        public static final int fullday=0x7f080018;
        public static final int groupchangedwarning=0x7f080023;
        public static final int groupname=0x7f080015;
        public static final int info=0x7f08000a;
        public static final int inputphonenumber=0x7f080014;
        public static final int introduce=0x7f080013;
        public static final int menurecord=0x7f080032;
        public static final int menustartservice=0x7f08002b;
        public static final int menustopservice=0x7f08002c;
        public static final int menuupdate=0x7f08002d;
        public static final int modifyusertitle=0x7f08000f;
        public static final int moresoftware=0x7f080038;
        public static final int nocalllogdata=0x7f08000e;
        public static final int nocontactdata=0x7f08000d;
        public static final int norecordtip=0x7f080036;
        public static final int noupdate=0x7f08003d;
        public static final int ok=0x7f080008;
        public static final int operatesuccess=0x7f08002f;
        public static final int phonenumber=0x7f080006;
        public static final int pleaseinputendtime=0x7f080021;
        public static final int pleaseinputgroupname=0x7f08001f;
        public static final int pleaseinputstarttime=0x7f080020;
        public static final int saving=0x7f080022;
        public static final int selfchoose=0x7f080019;
        public static final int service_start=0x7f080028;
        public static final int service_stop=0x7f080029;
        public static final int softwareupdating=0x7f08003e;
        public static final int starttime=0x7f08001b;
        public static final int timerange=0x7f08001a;
        public static final int type=0x7f080016;
        public static final int username=0x7f080007;
        public static final int warning=0x7f08000b;
    }
    public static final class style {
        public static final int image_style=0x7f090000;
    }
    public static final class xml {
        public static final int info=0x7f040000;
    }
}

/*
 * A user account record persisted through Sugar ORM, whose public fields become the stored
 * columns. It holds login data (email, password, register type, account state), body measures with
 * a unit flag for each, and two nested models. Create only fills the login fields in memory and
 * never saves. GetDefaultUser loads the account flagged as active. The GetConv methods turn
 * height, weight and stride into metric values.
 */
package com.dalvavo.gofit2.MODEL;

import com.orm.SugarRecord;

import java.util.List;

public class UserModel extends SugarRecord
{
    public static int REGISTER_TYPE_NORMAL = 0;
    public static int REGISTER_TYPE_GPLUS  = 1;
    public static int REGISTER_TYPE_FB     = 2;

    public static int ACCOUNT_STATE_INIT   = 0;
    public static int ACCOUNT_STATE_SIGNUP = 1;   //有註冊
    public static int ACCOUNT_STATE_VALID  = 2;   //有認證
    public static int ACCOUNT_STATE_OK     = 3;   //完成自訂資料

    public static int UNIT_METRIC = 0;
    public static int UNIT_IMPERIAL = 1;
    public static int GENDER_MALE = 0;
    public static int GENDER_FEMALE = 1;

    //帳號 => 信箱
    public String      Email           = "user@mail.example";
    public String      Password        = "a";
    public int         RegisterType    = REGISTER_TYPE_NORMAL;
    public int         State           = ACCOUNT_STATE_INIT;

    public String      Name            = "";
    public int         Gender          = GENDER_MALE;
    public String      BirthDay        = "2017/01/01";
    public int         Height          = 170;   //cm
    public int         Weight          = 60;    //kg
    public int         Stride          = 50;    //cm,步幅
    public String      Picture         = "";    //pic string

    public boolean     Actived         = false; //是否為使用中的帳號
    public int         HeightUnit      = UNIT_METRIC;      //單位
    public int         WeightUnit      = UNIT_METRIC;      //單位
    public int         StrideUnit      = UNIT_METRIC;

    public OpenNoticeModel  OpenNotice   = new OpenNoticeModel();
    public DeviceModel     Device  = new DeviceModel();


    public static UserModel Create(int        registertype,
                                    String     email,
                                    String     password)
    {
        // Every other field keeps its initializer: state INIT, metric units and not active.
        UserModel user = new UserModel();
        user.RegisterType = registertype;
        user.Email = email;
        user.Password = password;
        return user;
    }

    // 取得目前的使用者
    public static UserModel GetDefaultUser()
    {
        UserModel user = null;
        // Returns null when no row matches. If several rows are active, only the first one
        // returned is used, so at most one account should carry the flag.
        List<UserModel> users = UserModel.find(UserModel.class, "Actived = 1");
        if ( users.size() > 0 )
        {
            user = users.get(0);
        }
        return user;
    }

    //轉換成公制的值
    public float GetConvWeight()
    {
        float ret = Weight;
        if (WeightUnit == UNIT_IMPERIAL)
            ret = (float) (Weight * 0.45359237);  //轉 公斤
        return ret;
    }

    public float GetConvHeight()
    {
        float ret = Height;
        if (HeightUnit == UNIT_IMPERIAL)
            ret = (float) (Height * 2.54);  //轉 公分
        return ret;
    }

    public float GetConvStride()
    {
        float ret = Stride;
        if (StrideUnit == UNIT_IMPERIAL)
            ret = (float) (Stride * 2.54);  //轉 公分
        return ret;
    }
}

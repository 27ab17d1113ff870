/*
 * Gathers app-wide constants in one class with no methods: numeric server result codes, endpoint
 * URLs built from one base, bare identifier strings and an external storage directory path. Many
 * URL constants share a script path, so the path alone does not tell those calls apart. Everything
 * is static final. The strings and codes are compile-time constants, while IMAGE_DIR is computed
 * when the class first initializes.
 */
package com.lanratia.xishou.control;

import android.os.Environment;

import java.io.File;

/**
 * Each RESPONSE_CODEn equals -n, from -1 to -74 with no gaps, so the suffix is the code's absolute
 * value; a reply of -16, for example, matches RESPONSE_CODE16. Some descriptions repeat across
 * codes, such as the server-error notes on -3 and -19, so match on the exact number rather than
 * the description.
 */
public class Command {
	//响应码

	/**
	 * 不存在该用户
	 */
	public static final int RESPONSE_CODE1 = -1;  
	/**
	 * 密码错误
	 */
	public static final int RESPONSE_CODE2 = -2;
  /**
   * 服务器错误
   */
	public static final int RESPONSE_CODE3 =-3;
	/**
	 * 缺少参数
	 */
	public static final int RESPONSE_CODE4 =-4;
	//缺少参数
	public static final int RESPONSE_CODE5 =-5;
	//登录失败请重新登录
	public static final int RESPONSE_CODE6 =-6;
	//参数在验证过程里有变化
	public static final int RESPONSE_CODE7 =-7;
	//参数不一致
	public static final int RESPONSE_CODE8 =-8;
	//用户已经存在
	public static final int RESPONSE_CODE9 =-9;
	//没有数据
	public static final int RESPONSE_CODE10 =-10;
	//用户没有登录
	public static final int RESPONSE_CODE11 =-11;
	//订单未支付
	public static final int RESPONSE_CODE12 =-12;
	/**
	 * 已经全款
	 */
	public static final int RESPONSE_CODE13 =-13;
	
	//未充值
	public static final int RESPONSE_CODE14 =-14;
	
	//暂无评论
	public static final int RESPONSE_CODE15 =-15;
	
	//库存不足
	public static final int RESPONSE_CODE16 =-16;
	//意向不要选择全部
	public static final int RESPONSE_CODE17 =-17;
	//该商品没有用户订阅
	public static final int RESPONSE_CODE18 =-18;
			//服务器错误
	public static final int RESPONSE_CODE19 =-19;
	//购物车可能为空
	public static final int RESPONSE_CODE20 =-20;
	//此预付商品不存在
	public static final int RESPONSE_CODE21 =-21;
	//此预付商品不存在(提醒)
	public static final int RESPONSE_CODE22 =-22;
	//没有预付商品可被续付
	public static final int RESPONSE_CODE23 =-23;
	//用户尚未登录
	public static final int RESPONSE_CODE24 =-24;
	//预付单结束
	public static final int RESPONSE_CODE25 =-25;
	//预付数量不足
	public static final int RESPONSE_CODE26 =-26;
	//购买数量不能大于库存
	public static final int RESPONSE_CODE27 =-27;
	//购买数量有误
	public static final int RESPONSE_CODE28 =-28;
	//购买规格有误
	public static final int RESPONSE_CODE29 =-29;
	//没有商品哟
	public static final int RESPONSE_CODE30 =-30;
	//查询类型有误
	public static final int RESPONSE_CODE31 =-31;
	//商品库存不足
	public static final int RESPONSE_CODE32 =-32;
	//预付结束
	public static final int RESPONSE_CODE33 =-33;
	//该单子已作废
	public static final int RESPONSE_CODE34 =-34;
	//该单子已付款
	public static final int RESPONSE_CODE35 =-35;
	//该单号无法删除
	public static final int RESPONSE_CODE36 =-36;
	//购买不能为0
	public static final int RESPONSE_CODE37 =-37;
	//规格数量不足
	public static final int RESPONSE_CODE38 =-38;
	//数据有误
	public static final int RESPONSE_CODE39 =-39;
	/**
	 * 预付活动的状态不正确
	 */
	public static final int RESPONSE_CODE40 =-40;
	
	//首页分页数据错误
	public static final int RESPONSE_CODE41 =-41;
	
	//该商品无折扣
	public static final int RESPONSE_CODE42 =-42;
	//未传图片和昵称
	public static final int RESPONSE_CODE43 =-43;
	//图片太大
	public static final int RESPONSE_CODE44 =-44;
	//执行失败
	public static final int RESPONSE_CODE45 =-45;
	//收获地址不存在
	public static final int RESPONSE_CODE46 =-46;
	//默认地址已存在
	public static final int RESPONSE_CODE47 =-47;
	//修改默认地址发生错误
	public static final int RESPONSE_CODE48 =-48;
	//该地址不存在
	public static final int RESPONSE_CODE49 =-49;
	//执行失败
	public static final int RESPONSE_CODE50 =-50;
	//无数据
	public static final int RESPONSE_CODE51 =-51;
	
	//参数不全
	public static final int RESPONSE_CODE52 =-52;
	//用户已存在
	public static final int RESPONSE_CODE53 =-53;
	//第三方登录失败
	public static final int RESPONSE_CODE54 =-54;
	//此商品重复购买
	public static final int RESPONSE_CODE55 =-55;
	//用户名已存在
	public static final int RESPONSE_CODE56 =-56;
	//此用户没有设置支付密码
	public static final int RESPONSE_CODE57 =-57;
	//支付密码不正确
	public static final int RESPONSE_CODE58 =-58;
	//订单状态并非待支付
	public static final int RESPONSE_CODE59 =-59;
	//该预付商品数量
	public static final int RESPONSE_CODE60 =-60;
	//用户并未登录
	public static final int RESPONSE_CODE61 =-61;
	//用户已经参与
	public static final int RESPONSE_CODE62 =-62;
	//预付已结束
	public static final int RESPONSE_CODE63 =-63;
	
	//购买数量不足
	public static final int RESPONSE_CODE64 =-64;
	//规格名称有误
	public static final int RESPONSE_CODE65 =-65;
	//参与方式有误
	public static final int RESPONSE_CODE66 =-66;
	//商品属性有误
	public static final int RESPONSE_CODE67 =-67;
	//商品购买数量有误
	public static final int RESPONSE_CODE68 =-68;
	//订单验证失败
	public static final int RESPONSE_CODE69 =-69;
	//没有配货单信息
	public static final int RESPONSE_CODE70 =-70;
	//配货单不存在
	public static final int RESPONSE_CODE71 =-71;
	//配货单不能再被加单
	public static final int RESPONSE_CODE72 =-72;
	//收货中心地址不存在
	public static final int RESPONSE_CODE73 =-73;
	//该商品不存在
	public static final int RESPONSE_CODE74 =-74;
	
	/**
	 * Every URL constant below is this base plus a script path; LOGIN, for example, is the base
	 * followed by /login.php. Because these are compile-time constants, they are inlined into
	 * callers, so changing the base needs those callers recompiled.
	 */
	public static final String RESPONSE = "https://www.shop.example/api";
	//登录
	public static final String LOGIN = RESPONSE + "/login.php";
	/**
	 * From here to allORpart the values are bare strings with no base prefix, so they are
	 * identifiers rather than request URLs.
	 */
	public static final String NAME = "name";//用户名
	public static final String PHONE = "phone";//用户手机号码
	public static final String NICK_NAME = "nick_name";//用户昵称
	public static final String MEMBER_ID = "member_id";//用户 id
	public static final String MEMBER_PASSWORD = "session_key";
	public static final String SESSION_KEY = "session_key";
	public static final String PORTRAITIMAGE = "portraitImage";
	public static final String BALANCE = "balance";//余额
	public static final String SEX = "sex";
	public static final String PHOTOHEAD = "photohead";
	public static final String ISSET_PAYPASSWORD = "isset_paypassword";
	public static final String NEW_PASSWORD1 = "new_password1";
	public static final String PAYSTYLE = "paystyle";
	public static final String ISWIFI = "iswifi";
	public static final String SP_LOGIN = "login";
	public static final String allORpart = "all";
	//收货地址
	public static final String RECCEVE_ADDRESS = "recceve_address";
	/**
	 * These three extend recceve_address with a suffix, so each is distinct from RECCEVE_ADDRESS
	 * and from one another.
	 */
	public static final String RECCEVE_ADDRESS_ID = "recceve_address_id";
	public static final String RECCEVE_ADDRESS_NAME = "recceve_address_name";
	public static final String RECCEVE_ADDRESS_PHONE = "recceve_address_phone";
	//数据库
	public static final String SQLITEDATABASE = "SQL_GOUMYLOVE";
	/**
	 * Like SQLITEDATABASE, these are plain names, not paths or URLs.
	 */
	public static final String SQL_ADDRESS_BOOK = "sql_address_book";
	public static final String SQL_SHOPPINGCAR = "sql_shoppingcar";
	//注册
	public static final String REGISTER = RESPONSE + "/login.php";
	//获取验证码
	public static final String GAIN_CODE = RESPONSE +"/gain_code.php";
	//修改密码
	public static final String RESETPASSWORD =RESPONSE + "/password.php";
	/**
	 * Same path as RESETPASSWORD; both reach /password.php.
	 */
	public static final String PASSWORD = RESPONSE + "/password.php";
	//首页
	public static final String HOME = RESPONSE + "/advance.php";
	//首页详情
	public static final String HOMEDETAIL = RESPONSE + "/advance.php";
	/**
	 * HOME, HOMEDETAIL and this constant all resolve to /advance.php.
	 */
	public static final String HOMEDETAIL_2 = RESPONSE + "/advance.php";
	//收藏
	public static final String HOMEDETAIL_3 = RESPONSE + "/favor.php";
	
	//提醒相关页面
	public static final String REMIND =RESPONSE + "/advance.php";
	//全款预存
	public static final String NOTICE = RESPONSE + "/advance.php";
	//定金预存
	public static final String PAYMENT = RESPONSE + "/advance.php";
	/**
	 * /advance.php also backs REMIND, NOTICE, PAYMENT, MYCOMMENT, BUYMORE, JIAGETIXING and
	 * QUXIAOTIXING, twelve constants in all counting these two and the three home ones. Eight
	 * others share /order.php, so moving either script means editing each constant that uses it.
	 */
	public static final String RECOMMEND = RESPONSE + "/advance.php";
	public static final String COMMENT = RESPONSE + "/advance.php";
	
	//我的
	public static final String MEMBER_INFO = RESPONSE + "/member_info.php";
	//立即收货
	public static final String BESURERECEVIE = RESPONSE + "/order.php";
	//我的地址
	public static final String MYADDRESS = RESPONSE + "/addr.php";
	//添加新地址
	public static final String NEWADDRESS = RESPONSE + "/addr.php";
	//违约赔付价格列表
	public static final String PRICES = RESPONSE + "/order.php";
	//确认订单
	public static final String QUERENDINGDAN = RESPONSE
			+ "/order.php";
	
	//样品列表
	public static final String SAMPLE = RESPONSE + "/order.php";
	
	//提交样品列表
	public static final String SUBMIT_SAMPLE = RESPONSE + "/order.php";
	
	//支付流程
	public static final String YUGOU = RESPONSE + "/order.php";
	
	//我的评论
	public static final String MYCOMMENT = RESPONSE + "/advance.php";
	
	//获取收货中心电话号码
	public static final String CONTACT = RESPONSE + "/gain_serve_center.php";
	
	//收藏
	public static final String COLLECTION =RESPONSE + "/favor.php";
	//我的预存页面
	public static final String ORDERS = RESPONSE + "/order.php";
	
	//收藏 cell 提醒
	
	public static final String ADDREMIND = RESPONSE + "/order.php";

	//添加购物车
	
	public static final String ADDBUY = RESPONSE + "/shopping_cart.php";

	/**
	 * Same path as ADDBUY, /shopping_cart.php.
	 */
	public static final String BUY = RESPONSE + "/shopping_cart.php";
	/**
	 * One of five constants on /favor.php, along with HOMEDETAIL_3, COLLECTION, SHOUCANG and
	 * DELMYCLLECT.
	 */
	public static final String SHOUCANG_CELLEL = RESPONSE + "/favor.php";
	
	//反馈
	public static final String FEEDBACK = RESPONSE + "/feedback.php";
	//购买更多
	public static final String BUYMORE=RESPONSE + "/advance.php";
	
	/**
	 * Resolves to /advance.php like the home and remind constants.
	 */
	public static final String JIAGETIXING = RESPONSE + "/advance.php";
	
	/**
	 * Also /advance.php, so it differs from JIAGETIXING only by name.
	 */
	public static final String QUXIAOTIXING = RESPONSE + "/advance.php";	
	
	//充值
	public static final String CHARGE = RESPONSE + "/recharge.php";
	//检查新版本
	public static final String CHECKNEW = RESPONSE + "/gain_ver.php";
	//消息
	public static final String MESSAGE = RESPONSE + "/message.php";
	
	//第三方绑定
	public static final String BANGDING = RESPONSE + "/member_info.php";
	
	//绑定前的获取验证码
	
	public static final String BANGDINGGAIN_CODE = RESPONSE + "/gain_code.php";
	
	/**
	 * Another /favor.php constant; see SHOUCANG_CELLEL.
	 */
	public static final String SHOUCANG = RESPONSE + "/favor.php";

	//头像上传
	public static final String HEADPHOTO = RESPONSE + "/upload.php";
	
	/**
	 * Same path as HEADPHOTO, /upload.php.
	 */
	public static final String UPLOADHEADPHTO = RESPONSE + "/upload.php";
	
	/**
	 * Same path as FEEDBACK, /feedback.php.
	 */
	public static final String SUGGESTION = RESPONSE + "/feedback.php";
	
	/**
	 * A bare string not built on the base, unlike the URL constants around it.
	 */
	public static final String SERVE_CENTER_INFO = "serve_center_info";
	//删除地址
	public static final String DELETE_ADDRESS = RESPONSE + "/addr.php";
	
	//更新地址
	public static final String UPDATEADDRESS = RESPONSE + "/addr.php";
	
	/**
	 * Also a bare string with no base prefix.
	 */
	public static final String SERVE_CENTER_CALL = "serve_center_call";
	
	//删除我的收藏
	public static final String DELMYCLLECT = RESPONSE + "/favor.php";
	
	
	/**
	 * Evaluated once, when the class initializes, from the platform's external storage root. It
	 * ends with the separator, so a file name can be appended directly, as in IMAGE_DIR + "a.jpg".
	 */
	public static final String IMAGE_DIR=Environment.getExternalStorageDirectory().getAbsolutePath()
			+File.separator;
}

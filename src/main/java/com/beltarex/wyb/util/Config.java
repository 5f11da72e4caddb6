/*
 * Holds the server endpoint URLs and local storage paths used across the app as public constants.
 * Every URL is IP_PATH followed by a relative path, joined once when the class is initialised.
 * Constants ending in "=" already carry the query parameter name, and the caller appends the
 * value.
 */
package com.beltarex.wyb.util;

/**
 * 固定的URL 使用大写字母
 */
public class Config {

	/**
	 * Read once from the "wyb.server" system property when Config is first loaded, with a built-in
	 * default otherwise. Because this call is not a compile-time constant, every URL below is also
	 * computed at load time, so setting the property later changes none of them. The value must
	 * end with "/", since each relative path is appended with no separator.
	 */
	public static final String IP_PATH = System.getProperty("wyb.server", "https://www.app-server.example/");

	/**
	 * 图片保存路径
	 */
	public static final String SAVE_FILE_PATH = "/mnt/sdcard/wyb/pic/";
	/**
	 * 临时文件路径
	 */
	public static final String TEMP_FILE_PATH = "/mnt/sdcard/wyb/temp/";

	/**
	 * 图片地址
	 */
	public static final String IMG_PATH = IP_PATH
			+ "upload/imgs/";

	/**
	 * Login and registration use the lowercase "users/" segment, while the session and profile
	 * paths below use "Users/". Each string is sent exactly as written, so an edit must keep the
	 * casing the server expects.
	 */
	public static final String LOGIN_PATH = IP_PATH
			+ "users/login_v2";

	public static final String REG_PATH = IP_PATH
			+ "users/regist_v2";

	public static final String LOGIN_AND_REG_PATH = IP_PATH
			+ "Users/Login";
	public static final String LOGIN_OUT_PATH = IP_PATH
			+ "Users/LoginOut";

	/**
	 * Account verification code under "Users/". The bank-card flow has its own code action,
	 * COMM_BIND_CARD_GET_VIFICODE, under "PropertyAPI/", and the two URLs differ.
	 */
	public static final String VIFICODE_PATH = IP_PATH
			+ "Users/GetVifiCode";

	public static final String FIND_PASS_PATH = IP_PATH
			+ "users/find_pass";
	public static final String USER_MODIFFY_PASS = IP_PATH
			+ "users/change_pass";
	public static final String USER_INFO_PATH = IP_PATH
			+ "Users/GetUserInfo";
	/**
	 * The head photo and the remaining profile fields go to separate actions, UpdateHead and
	 * UpdateUser, both resolved against IP_PATH.
	 */
	public static final String USER_UPDATE_PHOTO = IP_PATH
			+ "Users/UpdateHead";
	public static final String USER_UPDATE_INFO = IP_PATH
			+ "Users/UpdateUser";
	/**
	 * 更新软件
	 */
	public static final String UPDATE_APP = IP_PATH
			+ "Users/Andriod_version";

	/**
	 * 推送码地址 设备类型
	 */
	public static final String PUSH_INFO = IP_PATH
			+ "Apns/push_token";

	/**
	 * 获取本地物业信息 ***
	 */
	public static final String COMM_GET_LIST = IP_PATH
			+ "ConvenientPropertyAPI/get_community_list";
	
	/**
	 * 获取本地物业简介 ***
	 */
	public static final String COMM_BRIEF_LIST = IP_PATH
			+ "PropertyAPI/get_introduction_pid";
	/**
	 * 验证用户物业信息 ***
	 */
	public static final String COMM_APPLY = IP_PATH
			+ "ConvenientPropertyAPI/user_community_validate_v2";
	/**
	 * 设置默认物业 ***
	 */
	public static final String COMM_SET_DEFAULT = IP_PATH
			+ "ConvenientPropertyAPI/set_default_com";
	/**
	 * 获取已绑定的物业列表 ***
	 */
	public static final String COMM_BIND_COMM_LIST = IP_PATH
			+ "ConvenientPropertyAPI/get_bind_com_list";

	/**
	 * 物业缴费信息
	 */
	/**
	 * 获取是否绑定银行卡 ***
	 */
	public static final String COMM_IS_BIND_CARD = IP_PATH
			+ "PropertyAPI/is_bind_card";
	/**
	 * 获取绑定银行卡列表 ***
	 */
	public static final String COMM_BIND_CARD_LIST = IP_PATH
			+ "PropertyAPI/bind_card_list";
	/**
	 * 提交绑定银行卡***
	 */
	public static final String COMM_BIND_CARD = IP_PATH
			+ "PropertyAPI/bind_card";
	/**
	 * 获取我的银行产品申请列表 ***
	 */
	public static final String CENTER_MY_BANK = IP_PATH
			+ "PalmbankAPI/bank_my_apply_list";
	/**
	 * 提交修改支付密码第一步 ***
	 */
	public static final String COMM_BIND_CARD_SETP_1 = IP_PATH
			+ "PropertyAPI/VifiPayPass";

	/**
	 * 提交修改支付密码第二步 ***
	 */
	public static final String COMM_BIND_CARD_CHANGE_PASS = IP_PATH
			+ "PropertyAPI/ChangePayPass";

	/**
	 * 提交忘记支付密码 ***
	 */
	public static final String COMM_BIND_CARD_FORGET_PASS = IP_PATH
			+ "PropertyAPI/find_paypass";

	/**
	 * 提交解绑信息 ***
	 */
	public static final String COMM_CANCLE_BIND_CARD = IP_PATH
			+ "propertyapi/CancledBind";

	/**
	 * 获取缴费列表 ***
	 */
	public static final String COMM_PAY_LIST = IP_PATH
			+ "PropertyAPI/DebtsFeeSearch";
	/**
	 * 获取缴费明细 ***
	 */
	public static final String CENTER_MY_PAY_DETAIL = IP_PATH
			+ "propertyapi/get_debts_pay_detail";

	/**
	 * 提交缴费 ***
	 */
	public static final String COMM_PAY_COMMIT = IP_PATH
			+ "PropertyAPI/DebtsFeePay";
	/**
	 * 余存缴费 ***
	 */
	public static final String DEBTSYC = IP_PATH + "PropertyAPI/DebtsYC";
	/**
	 * 获取个人缴费记录 ***
	 */
	public static final String CENTER_MY_PAY = IP_PATH
			+ "propertyAPI/get_debts_pay_uid";
	/**
	 * 借记卡绑定 ***
	 */
	public static final String COMM_BIND_CARD_FOR_SAVING = IP_PATH
			+ "PropertyAPI/BindJJK";
	/**
	 * A separate action from COMM_BIND_CARD_FOR_SAVING: this one appends "DebtsFeePay_BindJJK" to
	 * the same PropertyAPI controller.
	 */
	public static final String COMM_BIND_CARD_FOR_SAVING_FOR_DEBETS = IP_PATH
			+ "PropertyAPI/DebtsFeePay_BindJJK";

	/**
	 * 闲置物品
	 */
	/**
	 * 获取闲置物品列表 ***
	 */
	public static final String UNUSED_THIND_LIST = IP_PATH
			+ "UnusedAPI/unused_get_all_list_comid";
	/**
	 * 获取闲置物品评论列表 ***
	 */
	public static final String UNUSED_THIND_COMMENT_LIST = IP_PATH
			+ "UnusedAPI/unused_info_get";
	/**
	 * 物品可交换评论 ***
	 */
	public static final String UNUSED_THIND_COMMENT_ADD = IP_PATH
			+ "UnusedAPI/unused_exchange_insert";
	/**
	 * 发布闲置物品 ***
	 */
	public static final String UNUSED_THIND_ADD = IP_PATH
			+ "UnusedAPI/unused_publish";
	/**
	 * 选择为已经成交 ***
	 */
	public static final String UNUSED_THIND_CLOSE = IP_PATH
			+ "UnusedAPI/unused_close";
	/**
	 * 编辑闲置 ***
	 */
	public static final String UNUSED_THIND_EDIT = IP_PATH
			+ "UnusedAPI/unused_edit";

	/**
	 * 个人中心 闲置物品支付记录 ***
	 */
	public static final String CENTER_MY_UNUSED = IP_PATH
			+ "UnusedAPI/unused_pay_list_uid";
	/**
	 * 物品买家购买 ***
	 */
	public static final String UNUSED_THIND_PAY = IP_PATH
			+ "UnusedAPI/unused_pay";

	/**
	 * 个人中心 获取个人名下闲置物品
	 */
	public static final String MY_IDLE_GOODS = IP_PATH
			+ "UnusedAPI/unused_get_my_list_uid";

	/**
	 * 业主圈
	 */
	public static final String OWNER_CICLE_LIST = IP_PATH
			+ "YZQ_API/YZQ_get";
	/**
	 * Reply, delete and add share the "YZQ_API/" prefix with the list action above; only the
	 * action suffix differs.
	 */
	public static final String OWNER_CICLE_REPLY = IP_PATH
			+ "YZQ_API/YZQ_PL_add";
	public static final String OWNER_CICLE_DELETE = IP_PATH
			+ "YZQ_API/YZQ_del";
	public static final String OWNER_CICLE_ADD = IP_PATH
			+ "YZQ_API/YZQ_add";

	/**
	 * 免费拼车 ***
	 */
	public static final String FREE_RIDE_LIST = IP_PATH
			+ "EasyCartAPI/get_easycar_list";
	/**
	 * The controller segment is "EasyCartAPI/" while the action names use "easy_car". Both
	 * spellings are part of the server path as written.
	 */
	public static final String FREE_RIDE_ADD = IP_PATH
			+ "EasyCartAPI/easy_car_insert";
	public static final String FREE_RIDE_REPLY_LIST = IP_PATH
			+ "EasyCartAPI/get_easy_chat_content";
	public static final String FREE_RIDE_REPLY_ADD = IP_PATH
			+ "EasyCartAPI/easy_car_chat_insert";

	/**
	 * 物业信息
	 */
	/**
	 * 维修 ***
	 */
	public static final String COMM_REPAIR_LIST = IP_PATH
			+ "ConvenientPropertyAPI/get_fault_repair_list_uid";
	public static final String COMM_REPAIR_REPLY = IP_PATH
			+ "ConvenientPropertyAPI/fault_repair_re";
	/**
	 * Repair submission, reply and delete all use fault_repair actions under
	 * ConvenientPropertyAPI, next to the uid-scoped list action.
	 */
	public static final String COMM_REPAIR_ADD = IP_PATH
			+ "ConvenientPropertyAPI/fault_repair_apply";
	public static final String COMM_REPAIR_REPLY_DELETE = IP_PATH
			+ "ConvenientPropertyAPI/fault_repair_del";
	/**
	 * 通知 ***
	 */
	public static final String COMM_NOTICE_LIST = IP_PATH
			+ "ConvenientPropertyAPI/get_community_notice_uid";
	/**
	 * 意见 ***
	 */

	public static final String COMM_ADVICE_LIST = IP_PATH
			+ "ConvenientPropertyAPI/get_pro_suggest_list_uid";
	/**
	 * Suggestions use the same layout as repairs: a uid list action plus "_re" and "_apply"
	 * actions under ConvenientPropertyAPI.
	 */
	public static final String COMM_ADVICE_REPLY = IP_PATH
			+ "ConvenientPropertyAPI/pro_suggest_re";
	public static final String COMM_ADVICE_ADD = IP_PATH
			+ "ConvenientPropertyAPI/pro_suggest_apply";

	/**
	 * 余存 ***
	 */

	public static final String CENTER_YUFU = IP_PATH
			+ "PropertyAPI/GetYunCunHistry";

	/**
	 * 绑定身份证信息
	 */

	public static final String BINDID_CARD = IP_PATH
			+ "PropertyAPI/BindID_card";

	/**
	 * 获取余存账号余额 ***
	 */

	public static final String GET_YUFU_AMOUT = IP_PATH
			+ "PropertyAPI/GetYuCunLeftAmount";

	/**
	 * 商品订单借记卡支付
	 */
	public static final String COMM_BIND_CARD_FOR_SAVING_FOR_GOODS = IP_PATH
			+ "shop/goods_order_BindJJK";

	/**
	 * The debit-card variants each append a BindJJK-style action to a different controller: shop
	 * for goods, UnusedAPI here, and PropertyAPI for fees and the DebtsYCJJK balance payment.
	 * Picking the constant therefore picks which kind of payment the request settles.
	 */
	public static final String COMM_BIND_CARD_FOR_SAVING_FOR_UNUSED = IP_PATH
			+ "UnusedAPI/unused_pay_BindJJK";
	public static final String COMM_BIND_CARD_FOR_SAVING_FOR_YUCUN = IP_PATH
			+ "PropertyAPI/DebtsYCJJK";

	/** 绑卡获取验证码 */
	public static final String COMM_BIND_CARD_GET_VIFICODE = IP_PATH
			+ "PropertyAPI/GetVifiCode";

	/**
	 * Ends in "?uid=", so the caller must append the uid value. HOME_IMAG_DETAIL_PATH and
	 * DIS_ITEM_INFO_PATH work the same way with "?id=".
	 */
	public static final String MY_HOME_PATH = IP_PATH
			+ "Advert/spview?uid=";

	/**
	 * 首页广告
	 */
	/**
	 * 首页广告列表
	 */
	public static final String HOME_IMAG_PATH = IP_PATH
			+ "Advert/get_adverList";
	/**
	 * 首页广告详情
	 */
	public static final String HOME_IMAG_DETAIL_PATH = IP_PATH
			+ "Advert/AdViewContent?id=";

	/**
	 * 掌上银行产品列表
	 */
	public static final String PALM_BANK_LIST = IP_PATH
			+ "PalmbankAPI/get_palmbank_list";

	/**
	 * 验证产品申请信息
	 */
	public static final String VALIDATE_PRODUCT_APPLY = IP_PATH
			+ "PalmbankAPI/get_palmbank_is_apply";

	/**
	 * 申请产品信息
	 */
	public static final String APPLY_MONEY_PRODUCT = IP_PATH
			+ "PalmbankAPI/fin_products_apply";

	/**
	 * 提交贷款
	 */

	public static final String LOAN_APPLY_PATH = IP_PATH
			+ "PalmbankAPI/loan_apply";

	/**
	 * 提交大客户授信
	 */
	public static final String CUSTOMER_CREIDTE_PATH = IP_PATH
			+ "PalmbankAPI/custom_credit_apply";

	/**
	 * 提交字符产品
	 */
	public static final String CHAR_PRODUT_PATH = IP_PATH
			+ "PalmbankAPI/char_products_apply";

	/**
	 * 银行资讯发表***
	 */
	public static final String SUGGUEST_ADD_PATH = IP_PATH
			+ "PalmbankAPI/bank_zx_publish";
	/**
	 * 银行资讯列表***
	 */
	public static final String SUGGUEST_LIST_PATH = IP_PATH
			+ "PalmbankAPI/bank_zx_uid_type";

	/**
	 * 理财需求申请***
	 */
	public static final String FIN_DEMAND_APPLY_PATH = IP_PATH
			+ "PalmbankAPI/fin_demand_apply";

	/**
	 * Together with FIN_DEMAND_APPLY_PATH and GET_FIN_DEMAND_PATH, this forms the three
	 * PalmbankAPI demand actions. Moving that controller means editing all three.
	 */
	public static final String FIN_DEMAND_REPPLY_PATH = IP_PATH
			+ "PalmbankAPI/fin_demand_re";

	public static final String GET_FIN_DEMAND_PATH = IP_PATH
			+ "PalmbankAPI/get_fin_demand_multy_chatid";

	/**
	 * 折扣信息
	 */
	/**
	 * 折扣列表
	 */
	public static final String DIS_INFO_PATH = IP_PATH
			+ "DisInfo/get_DisInfo_list";
	/**
	 * 折扣内容
	 */
	public static final String DIS_ITEM_INFO_PATH = IP_PATH
			+ "DisInfo/DisInfoItem?id=";

	/**
	 * 折扣商品列表
	 */

	public static final String SHOP_LIST_PATH = IP_PATH
			+ "Shop/get_goods_list";

	/**
	 * Goods detail sits under "Discount/" rather than the "Shop/" controller used for the goods
	 * list and orders. It ends in "?good_uid=", so the caller appends the good_uid value.
	 */
	public static final String SHOP_DETAIL_PATH = IP_PATH
			+ "Discount/DiscountShopItem?good_uid=";

	/**
	 * 订单列表
	 */
	public static final String SHOP_ORDER_LIST_PATH = IP_PATH
			+ "Shop/get_my_buy_goods";
	/**
	 * 提交订单
	 */
	public static final String SHOP_ORDER_PATH = IP_PATH
			+ "Shop/goods_order";

}

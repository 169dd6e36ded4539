/*
 * Every address is built by plain string concatenation when Constant loads. Addresses that end in
 * "=" expect the caller to append one value. Those that end in "?" expect a whole query string.
 * The rest take no query in the URL; matchContacts, for example, is posted with a form parameter.
 */
package com.renledor.constant;

/** The backend's addresses, each built on {@link MainConstants#HOST_test}, and the broadcast actions of the message centre. */
public class Constant {
	/**
	 * This copies MainConstants.HOST_test once, at class load. The fields below are runtime
	 * initialisers, not compile-time constants, so a later change to HOST_test does not reach
	 * them.
	 */
	private static final String HOST = MainConstants.HOST_test;

	/**
	 * A sender and a receiver match broadcast actions by exact string, so both ends must use these
	 * same values.
	 */
	public static final String action_pl = "com.renledor.action_pl";
	public static final String action_sx = "com.renledor.action_sx";

	// account
	public static final String login = HOST + "member/login?";
	/**
	 * The caller appends the number directly, so getCode + "123" gives HOST +
	 * "member/getCode?member_Phone=123".
	 */
	public static final String getCode = HOST + "member/getCode?member_Phone=";
	/**
	 * Ends in "?", so the caller appends name=value pairs joined by "&", with no leading "&".
	 */
	public static final String reg = HOST + "member/reg?";
	/**
	 * There is no "?" here, so parameters go in the request body or are added by the caller with
	 * their own "?".
	 */
	public static final String modifyMember = HOST + "member/modifyMember";
	public static final String insertUserLocation = HOST + "member/insertUserLocation";
	public static final String getLocationMember = HOST + "member/getLocationMember?";
	public static final String getUserInfo = HOST + "member/getUserInfo?member_id=";
	public static final String searchUser = HOST + "member/searchUser";
	public static final String matchContacts = HOST + "member/matchContacts";

	// follows
	public static final String insertAtten = HOST + "atten/insertAtten?member_id=";
	/**
	 * Any parameter after member_id must be appended with "&".
	 */
	public static final String deleteAtten = HOST + "atten/deleteAtten?member_id=";
	public static final String getAtten = HOST + "atten/getAtten?member_id=";
	public static final String getFin = HOST + "atten/getFin?member_id=";

	// private messages
	public static final String insertPersonInfo = HOST + "personInfo/insertPersonInfo";
	/**
	 * The path text is sent exactly as written, so changing its spelling changes the address
	 * requested.
	 */
	public static final String getLisPersonInfo = HOST + "personInfo/getLisPersonInfo";
	public static final String updateOwnPersoninfo = HOST + "personInfo/updateOwnPersoninfo";
	public static final String deleteOnePersonInfo = HOST + "personInfo/deleteOnePersonInfo";
	public static final String deleteOwnPersonInfo = HOST + "personInfo/deleteOwnPersonInfo";

	// circle
	public static final String tjqz = HOST + "newCirl/tjqz";
	public static final String tjqztp = HOST + "newCirl/tjqztp";
	/**
	 * The caller appends the page number, and any further parameter must start with "&".
	 */
	public static final String getnewCirlce = HOST + "newCirl/getnewCirlce?page=";
	public static final String getnewCircleInfo = HOST + "newCirl/getnewCircleInfo?newcirl_id=";
	public static final String queryNewCircle = HOST + "newCirl/queryNewCircle?page=";
	public static final String getCircleInfo = HOST + "newCirl/getCircleInfo?newcirl_id=";
	public static final String addNewComment = HOST + "newCirl/addNewComment";
	public static final String getUnRead = HOST + "newCirl/getUnRead?member_id=";
	public static final String getAllMessage = HOST + "newCirl/getAllMessage?member_id=";
	public static final String readAll = HOST + "newCirl/readAll?member_id=";
	public static final String clearALL = HOST + "newCirl/clearALL?member_id=";

	// merchants, reviews, photos
	public static final String findGoods = HOST + "goods/findGoods";
	public static final String findMerchanInfo = HOST + "goods/findMerchanInfo?goods_id=";
	public static final String searchMerchan = HOST + "goods/searchMerchan";
	public static final String addDP = HOST + "comment/addDP";
	public static final String findCommentEntity = HOST + "comment/findCommentEntity?goods_id=";
	public static final String findCommentByMemberId = HOST + "comment/findCommentByMemberId?member_id=";
	/**
	 * The caller appends the id of the review to delete.
	 */
	public static final String deleteUserDP = HOST + "comment/deleteUserDP?comment_id=";
	public static final String addPicMerchan = HOST + "goods/addPicMerchan";
	public static final String getMerchanImg = HOST + "goods/getMerchanImg?goods_id=";
	public static final String getMemberImg = HOST + "goods/getMemberImg?member_id=";

	// favourites
	public static final String scGoods = HOST + "collection/scGoods?member_id=";
	public static final String deleteSC = HOST + "collection/deleteSC?member_id=";
	public static final String findUserSCTuan = HOST + "collection/findUserSCTuan?member_id=";
	public static final String findUserSCMerchan = HOST + "collection/findUserSCMerchan?member_id=";

	// areas, categories, group buy, orders
	public static final String findSubArea = HOST + "area/findSubArea";
	public static final String findServiceCategoryOfCity = HOST + "category/findServiceCategoryOfCity";
	public static final String findTuanInfo = HOST + "shopInfo/findTuanInfo?group_id=";
	public static final String searchGroup = HOST + "shopInfo/searchGroup";
	/**
	 * The member id goes last unless further parameters are joined with "&".
	 */
	public static final String kjPay = HOST + "order/kjPay?member_id=";
	public static final String getOrder = HOST + "order/getOrder?member_id=";
	public static final String wapPay = HOST + "order/wapPay";

	// merchant accounts and their news
	public static final String getAllListUserByMember = HOST + "user/getAllListUserByMember?memberId=";
	/**
	 * The query key here is userId, not member_id as in most other addresses.
	 */
	public static final String getOneUserEntity = HOST + "user/getOneUserEntity?userId=";
	public static final String insertMemberToUser = HOST + "user/insertMemberToUser";
	/**
	 * Ends in "?", like reg, so the caller supplies the whole query.
	 */
	public static final String deleteMemerbToUser = HOST + "user/deleteMemerbToUser?";
	public static final String getListUserNewsEntityByUserId = HOST + "news/getListUserNewsEntityByUserId?userId=";
	public static final String updateNewsStatusByMemberIdAndUserId = HOST + "news/updateNewsStatusByMemberIdAndUserId";
	public static final String getUserNewsHtml = HOST + "news/getUserNewsHtml?id=";

	// settings
	public static final String fankui = HOST + "feedback/fankui";
	/**
	 * A plain POST target, like fankui above.
	 */
	public static final String cast = HOST + "spread/cast";
}

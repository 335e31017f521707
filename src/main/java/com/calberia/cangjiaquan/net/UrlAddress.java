/*
 * Holds, as compile-time constants, the addresses and request field names of a remote HTTP
 * service, plus int codes for request methods and API calls. Every nested URL is formed by
 * appending a relative path to BASIC_URL, and most nested interfaces pair one endpoint's URL with
 * the form or query keys that go with it. Interface fields are implicitly public, static and
 * final, so callers read them as qualified names such as Home.PAGE, and interfaces that declare
 * the same short name (PAGE, ID, TYPE) never clash. The Api interface gives each endpoint a
 * distinct int code, and RequestMethod gives GET and POST their own codes.
 */
package com.calberia.cangjiaquan.net;

/**
 * UrlAddress
 * 地址管理
 */
public class UrlAddress {

    /**
     * Root that every nested URL constant is concatenated onto. The trailing slash is required
     * because appended paths such as "api/v1.0/home.php" start without one. This literal and each
     * BASIC_URL + literal are constant expressions, so Java inlines their values into any class
     * that reads them. Changing this string therefore means recompiling every class that uses the
     * derived URLs, not only this one.
     */
    public static final String BASIC_URL = "https://app.collectorhub.example/";
    /**
     * Holds the same string as CommonParams.PAGESIZE and AuctionEnd.PAGE_SIZE. Most paged
     * interfaces here declare a "pernumber" key beside "page" instead, so check an endpoint's own
     * interface before pairing it with this key.
     */
    public static final String PAGE_SIZE = "pageSize";
    /**
     * Written out in full rather than built from BASIC_URL, so this and AUCTION_RULE_URL keep
     * their current host and path even if BASIC_URL is changed.
     */
    public static final String ABOUT_URL = "https://app.collectorhub.example/about/index.html";
    public static final String AUCTION_RULE_URL = "https://app.collectorhub.example/h/1441597414184.html";

    /**
     * HTTP verb codes held as plain ints rather than an enum. Any int compiles wherever one of
     * these is expected, and these values overlap the Api codes, where 1 and 2 also appear.
     */
    public interface RequestMethod {
        int GET = 1;
        int POST = 2;
    }

    /**
     * Keys shared across requests rather than tied to one endpoint. Some repeat per-endpoint keys
     * (PAGE, PAGESIZE). USER_ID here is "userid", while CircleAdd.USER_ID is "user_id", so
     * constants with matching Java names are not interchangeable.
     */
    public interface CommonParams {
        String SESSION = "session";
        String TIME = "time";
        String DEVICE_INFO = "deviceInfo";
        /**
         * Key spelling is mixed within this interface: camelCase (deviceInfo, deviceType,
         * softVersion) sits beside snake_case (install_id, device_id). Each string has to be kept
         * exactly as written rather than normalised to one style.
         */
        String INSTALL_ID = "install_id";
        String PAGE = "page";
        String PAGESIZE = "pageSize";
        String TOTAL = "total";
        String USER_ID = "userid";
        String DEVICE_TYPE = "deviceType";
        String DEVICE_NAME = "deviceName";
        String DEVICE_ID = "device_id";
        String SOFT_VERSION = "softVersion";
        String SIGN = "sign";
        String SYSTEM_VERSION = "systemVersion";
    }

    public interface Version {
        /**
         * The only nested URL not under api/v1.0/. It names a static JSON file, BASIC_URL followed
         * by version/version_android.json, rather than a .php script.
         */
        String VERSION_URL =
                BASIC_URL + "version/version_android.json";
    }

    public interface Code {
        /**
         * Paired with PHONE and TYPE. LoginVerify declares the same two key strings against a
         * different script, login_verify.php.
         */
        String CODE_URL = BASIC_URL + "api/v1.0/code.php";
        String PHONE = "phone";
        String TYPE = "type";
    }

    public interface OrderCount {
        /**
         * Declares a URL only, with no keys of its own. GetMessageSet, Discount, RemoveWx,
         * UserBrand, Brand, FriendMine, CircleMine, CircleParticipate, AuctionCollectionChoose,
         * UserMyCoin, AddressList and UserCenterInfo do the same.
         */
        String MY_ORDER_COUNT_URL = BASIC_URL + "api/v1.0/my_order_count.php";
    }

    public interface UserCoinHistory {
        /**
         * The Java name PERNUMBER holds "pernumber", the same string as the PER_NUMBER constants
         * in other interfaces. Only the constant name differs; both spellings hold one key.
         */
        String USER_COIN_HISTORY_URL = BASIC_URL + "api/v1.0/user_coin_history.php";
        String PAGE = "page";
        String PERNUMBER = "pernumber";
        String TYPE = "type";
    }

    public interface MessageSet {
        String MESSAGE_SET_URL = BASIC_URL + "api/v1.0/message_set.php";
        String SOUND = "sound";
        String SHAKE = "shake";
    }

    public interface GetCurrentStatus {
        String GET_CURRENT_STATUS_URL = BASIC_URL + "api/v1.0/get_current_status.php";
        String ID = "id";
    }

    public interface GetMessageSet {
        String GET_MESSAGE_SET_URL = BASIC_URL + "api/v1.0/get_message_set.php";
    }

    public interface AliPayOrder {
        String ALI_PAY_ORDER_URL = BASIC_URL + "api/v1.0/ali_pay_order.php";
        String FEE = "fee";
        String ORDER = "order";
        String EXTRA_TYPE = "extra_type";
    }

    public interface CircleHistoryMessage {
        /**
         * Three history-message interfaces share the page and pernumber keys but name their target
         * with different keys. This one uses "id", SingleHistoryMessage uses "node", and
         * AuctionHistoryMessage uses "auction".
         */
        String CIRCLE_HISTORY_MESSAGE_URL = BASIC_URL + "api/v1.0/circle_history_message.php";
        String ID = "id";
        String PAGE = "page";
        String PER_NUMBER = "pernumber";
    }

    public interface UserCoinPay {
        String USER_COIN_PAY_URL = BASIC_URL + "api/v1.0/user_coin_pay.php";
        String MONEY = "money";
        String COIN = "coin";
    }

    public interface AuctionHistoryMessage {
        String AUCTION_HISTORY_MESSAGE_URL = BASIC_URL + "api/v1.0/auction_history_message.php";
        String AUCTION = "auction";
        String PAGE = "page";
        String PER_NUMBER = "pernumber";
    }

    public interface Discount {
        String DISCOUNT_URL = BASIC_URL + "api/v1.0/discount.php";
    }

    public interface AuctionCollectionProcess {
        String AUCTION_COLLECTION_PROCESS_URL = BASIC_URL + "api/v1.0/auction_collection_process.php";
        String AUCTION_ID = "auction_id";
    }

    public interface RemindDeliver {
        /**
         * The key here is "orderid" with no underscore. BuyerConfirmOrder,
         * SellerDeliverCollection, OrderPayInfo, OrderDeliverInfo, OrderConfirmInfo, OrderPayMent
         * and WXPrePay all use "order_id" instead, so their ORDER_ID constants cannot be swapped
         * with this one.
         */
        String REMIND_DELIVER_MESSAGE_URL = BASIC_URL + "api/v1.0/remind_deliver.php";
        String ORDER_ID = "orderid";
    }

    public interface FixedPriceInfo {
        String FIXED_PRICE_INFO_URL = BASIC_URL + "api/v1.0/fixed_price_info.php";
        String ID = "id";
    }

    public interface FixedPriceOrder {
        /**
         * Takes the same "id" key as FixedPriceInfo and adds "address".
         */
        String FIXED_PRICE_ORDER_URL = BASIC_URL + "api/v1.0/fixed_price_order.php";
        String ID = "id";
        String ADDRESS = "address";
    }

    public interface AuctionCollectionSort {
        String AUCTION_COLLECTION_SORT_URL = BASIC_URL + "api/v1.0/auction_collection_sort.php";
        String COLLECTION_ID = "collection_id";
        String AUCTION_ID = "auction_id";
        String ORDER = "order";
    }

    public interface Anonymity {
        String ANONYMITY_URL = BASIC_URL + "api/v1.0/anonymity.php";
        String ANONYMITY = "anonymity";
    }

    public interface SingleHistoryMessage {
        String SINGLE_HISTORY_MESSAGE_URL = BASIC_URL + "api/v1.0/single_history_message.php";
        String NODE = "node";
        String PAGE = "page";
        String PER_NUMBER = "pernumber";
    }

    public interface MessageList {
        String MESSAGE_LIST_URL = BASIC_URL + "api/v1.0/message_list.php";
        String PAGE = "page";
        String PER_NUMBER = "pernumber";
    }

    public interface RemoveWx {
        String REMOVE_WX_URL = BASIC_URL + "api/v1.0/remove_wx.php";
    }

    public interface WXLogin {
        String WX_LOGIN_URL = BASIC_URL + "api/v1.0/wx_login.php";
        String CODE = "code";
        String TYPE = "type";
    }

    /**
     * Repeats WXLogin's code and type keys, then adds nick, photo, openid and phone.
     */
    public interface WXRegister {
        String WX_REGISTER_URL = BASIC_URL + "api/v1.0/wx_register.php";
        String CODE = "code";
        String TYPE = "type";
        String NICK = "nick";
        String PHOTO = "photo";
        String OPENID = "openid";
        String PHONE = "phone";
    }

    public interface SearchCollection {
        String SEARCH_COLLECTION_URL = BASIC_URL + "api/v1.0/search_collection.php";
        String KEY_WORD = "keyword";
        String PAGE = "page";
        String PER_NUMBER = "pernumber";
    }

    public interface SearchCircle {
        String SEARCH_CIRCLE_URL = BASIC_URL + "api/v1.0/search_circle.php";
        String KEY_WORD = "keyword";
        String PAGE = "page";
        String PER_NUMBER = "pernumber";
    }

    public interface CreateNode {
        String CREATE_NODE_URL = BASIC_URL + "api/v1.0/create_node.php";
        String FRIEND = "friend";
        String OWNER = "owner";
    }

    public interface Home {
        /**
         * The page-length constant is named PAGENUMBER here. Its string is "pernumber", the same
         * value that other interfaces hold in PER_NUMBER or PERNUMBER.
         */
        String HOME_URL = BASIC_URL + "api/v1.0/home.php";
        String PAGE = "page";
        String PAGENUMBER = "pernumber";
    }

    public interface SellerDeliverCollection {
        String SELLER_DELIVER_COLLECTION_URL = BASIC_URL + "api/v1.0/seller_deliver_collection.php";
        String ORDER_ID = "order_id";
        String LOGISTICS = "logistics";
        String LOGISTICS_ORDER = "logistics_order";
    }

    public interface FocusUserList {
        String FOCUS_USER_LIST_URL = BASIC_URL + "api/v1.0/focus_user_list.php";
        String ID = "id";
    }

    public interface SearchPreview {
        String SEARCH_PREVIEW_URL = BASIC_URL + "api/v1.0/search_preview.php";
        String KEY_WORD = "keyword";
        String PAGE = "page";
        String PER_NUMBER = "pernumber";
    }

    public interface SearchCollect {
        String SEARCH_COLLECT_URL = BASIC_URL + "api/v1.0/search_collect.php";
        String KEY_WORD = "keyword";
        String PAGE = "page";
        String PER_NUMBER = "pernumber";
    }

    public interface FriendNew {
        String FRIEND_NEW_URL = BASIC_URL + "api/v1.0/friend_new.php";
        String PAGE = "page";
        String PER_NUMBER = "pernumber";
        String USER = "user";
    }

    public interface FriendAddAgree {
        String FRIEND_ADD_AGREE_URL = BASIC_URL + "api/v1.0/friend_add_agree.php";
        String FRIEND = "friend";
        String USER = "user";
    }

    public interface FindFriend {
        String FIND_FRIEND_URL = BASIC_URL + "api/v1.0/find_friend.php";
        String KEYWORD = "keyword";
        String PAGE = "page";
        String PER_NUMBER = "pernumber";
    }

    public interface FindPassword {
        /**
         * Points at find_passwd.php. It shares the new and confirm keys with UserPasswordAdd and
         * UserPasswordModify, and also takes phone and code.
         */
        String FIND_PASSWORD_URL = BASIC_URL + "api/v1.0/find_passwd.php";
        String PHONE = "phone";
        String NEW = "new";
        String CONFIRM = "confirm";
        String CODE = "code";
    }

    public interface SellerAllOrder {
        /**
         * The script names put the role last: all_order_seller.php here and all_order_buyer.php
         * for UserAllOrder. Both interfaces declare the same page, pernumber and type keys.
         */
        String SELLER_ALL_ORDER_URL = BASIC_URL + "api/v1.0/all_order_seller.php";
        String PAGE = "page";
        String PER_NUMBER = "pernumber";
        String TYPE = "type";
    }

    public interface BuyerConfirmOrder {
        String BUYER_CONFIRM_ORDER_URL = BASIC_URL + "api/v1.0/buyer_confirm_order.php";
        String ORDER_ID = "order_id";
    }

    public interface UserAllOrder {
        String USER_ALL_ORDER_URL = BASIC_URL + "api/v1.0/all_order_buyer.php";
        String PAGE = "page";
        String PER_NUMBER = "pernumber";
        String TYPE = "type";
    }

    public interface CollectionFocus {
        String COLLECTION_FOCES_URL = BASIC_URL + "api/v1.0/collection_focus.php";
        String COLLECTION_ID = "collection_id";
        String ACTION = "action";
    }

    public interface OrderConfirmInfo {
        String ORDER_CONFIRM_INFO_URL = BASIC_URL + "api/v1.0/order_confirm_info.php";
        String ORDER_ID = "order_id";
    }

    public interface OrderPayMent {
        String ORDER_PAYMENT_URL = BASIC_URL + "api/v1.0/order_payment.php";
        String ORDER_ID = "order_id";
        String MONEY = "money";
        String ADDRESS = "address";
    }

    public interface OrderPayInfo {
        String ORDER_PAY_INFO_URL = BASIC_URL + "api/v1.0/order_pay_info.php";
        String ORDER_ID = "order_id";
    }

    public interface OrderDeliverInfo {
        String ORDER_DELIVER_INFO_URL = BASIC_URL + "api/v1.0/order_deliver_info.php";
        String ORDER_ID = "order_id";
    }

    public interface CollectionDel {
        /**
         * Points at collection_delete.php. Its single key is "id", not the "collection_id" that
         * CollectionFocus, UploadCollectionPhoto and EditCollection use.
         */
        String COLLECTION_DEL_URL = BASIC_URL + "api/v1.0/collection_delete.php";
        String ID = "id";
    }

    public interface UploadCollectionPhoto {
        String UPLOAD_COLLECTION_PHOTO_URL = BASIC_URL + "api/v1.0/collection_photo_upload.php";
        String FILE = "file";
        String COLLECTION_ID = "collection_id";
    }

    public interface UploadPhoto {
        /**
         * UploadPhoto, UploadCollectionPhoto and CircleAvatar each declare a "file" key. Only
         * UploadCollectionPhoto and CircleAvatar add a key naming the record the file belongs to.
         */
        String UPLOAD_PHOTO_URL = BASIC_URL + "api/v1.0/photo_upload.php";
        String FILE = "file";
    }

    public interface UserBrand {
        String USER_BRAND_URL = BASIC_URL + "api/v1.0/user_brand.php";
    }

    public interface UserEmail {
        String USER_EMAIL_URL = BASIC_URL + "api/v1.0/user_email.php";
        String EMAIL = "email";
    }

    public interface Brand {
        /**
         * Points at auction_brand_get.php, while UserBrand points at a different script,
         * user_brand.php.
         */
        String AUCTION_BRAND_GET_URL = BASIC_URL + "api/v1.0/auction_brand_get.php";
    }

    public interface MyFoucsedCollection {
        String MY_FOCUSED_COLLECTION_URL = BASIC_URL + "api/v1.0/my_focus_collection.php";
        String PAGE = "page";
    }

    public interface UserInfo {
        /**
         * Points at userinfo.php with no underscore. UserCenterInfo points at a separate script,
         * user_info.php, so the two URLs differ only by that underscore and are easy to confuse.
         */
        String USER_INFO_URL = BASIC_URL + "api/v1.0/userinfo.php";
        String NICK_NAME = "nickname";
        String PHOTO = "photo";
    }

    public interface CircleQuit {
        String CIRCLE_QUIT_URL = BASIC_URL + "api/v1.0/circle_friend_quit.php";
        String CIRCLE_ID = "circle_id";
        String FRIEND_ID = "friend_id";
    }

    public interface CircleInviteFriend {
        String CIRCLE_INVITE_FRIEND_URL = BASIC_URL + "api/v1.0/circle_invite_friend.php";
        String CIRCLE_ID = "circle_id";
        String FRIEND_ID = "friend_id";
    }

    public interface CircleDelete {
        String CIRCLE_DELETE_URL = BASIC_URL + "api/v1.0/circle_delete.php";
        String CIRCLE_ID = "circle_id";
    }

    public interface CircleEdit {
        String CIRCLE_EDIT_URL = BASIC_URL + "api/v1.0/circle_edit.php";
        String CIRCLE_ID = "circle_id";
        String NAME = "name";
    }

    public interface CircleAvatar {
        /**
         * The target key here is "circle". Every other circle endpoint that names its circle uses
         * "circle_id".
         */
        String CIRCLE_AVATAR_URL = BASIC_URL + "api/v1.0/circle_avatar.php";
        String CIRCLE = "circle";
        String FILE = "file";
    }

    public interface WXPrePay {
        String WX_PRE_PAY_URL = BASIC_URL + "api/v1.0/wx_pre_pay.php";
        String ORDER_ID = "order_id";
        String MONEY = "money";
        String TYPE = "type";
    }

    public interface CircleInfo {
        String CIRCLE_INFO_URL = BASIC_URL + "api/v1.0/circle_info.php";
        String CIRCLE_ID = "circle_id";
    }

    public interface CircleAdd {
        String CIRCLE_ADD_URL = BASIC_URL + "api/v1.0/circle_add.php";
        String USER_ID = "user_id";
    }

    public interface FriendMine {
        String FRIEND_MINE_URL = BASIC_URL + "api/v1.0/friend_mine.php";
    }

    public interface CircleMine {
        String CIRCLE_MINE_URL = BASIC_URL + "api/v1.0/circle_mine.php";
    }

    public interface CircleParticipate {
        String CIRCLE_PARTICIPATE_URL = BASIC_URL + "api/v1.0/circle_participate.php";
    }

    public interface FriendListAll {
        String CONTACTS = "contacts";
        String FRIEND_LIST_ALL_URL = BASIC_URL + "api/v1.0/friend_list_all.php";
    }

    public interface FriendAdd {
        String FRIEND_ADD_URL = BASIC_URL + "api/v1.0/friend_add.php";
        String FRIEND_ID = "friend_id";
    }

    public interface FriendInfo {
        String FRIEND_INFO_URL = BASIC_URL + "api/v1.0/friend_info.php";
        String FRIEND_ID = "friend_id";
    }

    public interface FriendDelete {
        String FRIEND_DELETE_URL = BASIC_URL + "api/v1.0/friend_delete.php";
        String FRIEND_ID = "friend_id";
    }

    public interface FriendCommentModify {
        String FRIEND_COMMENT_URL = BASIC_URL + "api/v1.0/friend_comment_modify.php";
        String FRIEND_ID = "friend_id";
        String NAME = "name";
    }

    public interface Login {
        String CODE = "code";
        String ACCOUNT = "account";
        String TYPE = "type";
        /**
         * Identifies the user by an "account" key, while Register and LoginVerify use "phone".
         */
        String LOGIN_URL = BASIC_URL + "api/v1.0/login.php";
    }

    public interface LoginVerify {
        String LOGIN_VERIFY_URL = BASIC_URL + "api/v1.0/login_verify.php";
        String PHONE = "phone";
        String TYPE = "type";
    }

    public interface Register {
        String REGISTER_URL = BASIC_URL + "api/v1.0/register.php";
        String CODE = "code";
        String PASSWD = "passwd";
        String TYPE = "type";
        String PHONE = "phone";
    }

    public interface UploadCollection {
        String UPLOAD_COLLECTION_URL = BASIC_URL + "api/v1.0/collection_add.php";
        String FORM_ID = "form_id";
        String COLLECTION_NAME = "name";
        String PRICE = "price";
        String CATEGORY = "category";
        String INFO = "info";
        String PHOTOS = "photos";
        String DESC = "desc";
        String FIXED_PRICE = "fixed_price";
    }

    public interface EditCollection {
        /**
         * Declares every key of UploadCollection with identical strings and adds collection_id. It
         * sends to collection_info_modify.php instead of collection_add.php.
         */
        String EDIT_COLLECTION_URL = BASIC_URL + "api/v1.0/collection_info_modify.php";
        String FORM_ID = "form_id";
        String COLLECTION_NAME = "name";
        String PRICE = "price";
        String CATEGORY = "category";
        String INFO = "info";
        String PHOTOS = "photos";
        String DESC = "desc";
        String COLLECTION_ID = "collection_id";
        String FIXED_PRICE = "fixed_price";
    }

    public interface CollectionInfo {
        String COLLECTION_INFO_URL = BASIC_URL + "api/v1.0/collection_info.php";
        String ID = "id";
    }

    public interface CollectionInfoPreview {
        String COLLECTION_INFO_PREVIEW_URL = BASIC_URL + "api/v1.0/collection_info_preview.php";
        String ID = "id";
    }

    public interface MyCollection {
        String MY_COLLECTION_URL = BASIC_URL + "api/v1.0/my_collection.php";
        String PAGE = "page";
    }

    public interface UserCenterInfo {
        /**
         * This is user_info.php with an underscore, distinct from UserInfo's userinfo.php.
         */
        String USER_CENTER_INFO_URL = BASIC_URL + "api/v1.0/user_info.php";
    }

    public interface AuctionEnd {
        String AUCTION_END_URL = BASIC_URL + "api/v1.0/auction_end.php";
        String PAGE = "page";
        /**
         * Its page-length key is "pageSize", matching the top-level PAGE_SIZE and
         * CommonParams.PAGESIZE. The interfaces that declare a page length elsewhere use
         * "pernumber".
         */
        String PAGE_SIZE = "pageSize";
    }

    public interface AuctionEndInfo {
        String AUCTION_END_INFO_URL = BASIC_URL + "api/v1.0/auction_end_info.php";
        String AUCTION_ID = "auction_id";
    }

    public interface AuctionDelegation {
        String AUCTION_DELEGATION_URL = BASIC_URL + "api/v1.0/auction_delegation.php";
        String AUCTION_ID = "auction_id";
        String COLLECTION_ID = "collection_id";
        String PRICE = "price";
    }

    public interface AuctionInfo {
        String AUCTION_INFO_URL = BASIC_URL + "api/v1.0/auction_info.php";
        String AUCTION_ID = "auction_id";
    }

    public interface AuctionCollectionChoose {
        String AUCTION_COLLECTION_CHOOSE_URL = BASIC_URL + "api/v1.0/auction_collection_choose.php";
    }

    public interface AuctionCollectionExist {
        String AUCTION_COLLECTION_EXIST_URL = BASIC_URL + "api/v1.0/auction_collection_exist.php";
        String COLLECTION_ID = "collection_id";
        String AUCTION_ID = "auction_id";
    }

    public interface CategoryInfo {
        /**
         * Points at collection_category.php. It takes a keyword key, as the search endpoints do,
         * but declares no page keys.
         */
        String CATEGORY_INFO_URL = BASIC_URL + "api/v1.0/collection_category.php";
        String KEY_WORD = "keyword";
    }

    public interface CategoryFields {
        String CATEGORY_FIELDS_URL = BASIC_URL + "api/v1.0/collection_category_fields.php";
        /**
         * Shares the form_id key with UploadCollection and EditCollection.
         */
        String FORM_ID = "form_id";
    }

    public interface CollectCollection {
        String COLLECT_COLLECTION_URL = BASIC_URL + "api/v1.0/collect_collection.php";
        String COLLECT_ID = "collect_id";
        String COLLECTION_ID = "collection_id";
        String PRICE = "price";
    }

    public interface CollectCollectionExist {
        /**
         * Takes the same collect_id and collection_id pair as CollectCollection, without price.
         * AuctionCollectionExist mirrors this with auction_id in place of collect_id.
         */
        String COLLECT_COLLECTION_EXIST_URL = BASIC_URL +
                "api/v1.0/collect_collection_exist.php";
        String COLLECT_ID = "collect_id";
        String COLLECTION_ID = "collection_id";
    }

    public interface AuctionCollectionInfo {
        String AUCTION_COLLECTION_INFO_URL = BASIC_URL +
                "api/v1.0/auction_collection_info.php";
        String COLLECTION_ID = "collection_id";
        String AUCTION_ID = "auction_id";
    }

    public interface AuctionPreviewList {
        String AUCTION_PREVIEW_LIST_URL = BASIC_URL +
                "api/v1.0/auction_preview_list.php";
        /**
         * Declares page but no page-length key. AuctionPreviewMine, AuctionPreviewParticipate,
         * MyCollection and MyFoucsedCollection do the same.
         */
        String PAGE = "page";
    }

    public interface AuctionMyParticipate {
        String AUCTION_MY_PARTICIPATE_URL = BASIC_URL +
                "api/v1.0/auction_my_participate.php";
        String PAGE = "page";
        String PERNUMBER = "pernumber";
    }

    public interface AuctionMine {
        String AUCTION_MINE_URL = BASIC_URL +
                "api/v1.0/auction_mine.php";
        String PAGE = "page";
        String PERNUMBER = "pernumber";
    }

    public interface AuctionAll {
        String AUCTION_ALL_URL = BASIC_URL +
                "api/v1.0/auction_all.php";
        String PAGE = "page";
        String PERNUMBER = "pernumber";
    }

    public interface AuctionPreviewMine {
        String AUCTION_PREVIEW_MINE_URL = BASIC_URL +
                "api/v1.0/auction_preview_mine.php";
        String PAGE = "page";
    }

    public interface AuctionPreviewParticipate {
        String AUCTION_PREVIEW_PARTICIPATE_URL = BASIC_URL +
                "api/v1.0/auction_preview_participate.php";
        String PAGE = "page";
    }

    public interface AuctionAuctionList {
        String AUCTION_AUCTION_LIST_URL = BASIC_URL +
                "api/v1.0/auction_auction_list.php";
        String AUCTION_ID = "auction_id";
    }

    public interface AuctionBrandBuy {
        String AUCTION_BRAND_BUY_URL = BASIC_URL +
                "api/v1.0/auction_brand_buy.php";
        /**
         * ANONYM holds "anonym", a different string from Anonymity.ANONYMITY ("anonymity").
         */
        String BRAND = "brand";
        String COIN = "coin";
        String ANONYM = "anonym";
    }

    public interface AuctionCollectionAdd {
        String AUCTION_COLLECTION_ADD_URL = BASIC_URL +
                "api/v1.0/auction_collection_add.php";
        String AUCTION_ID = "auction_id";
        String COLLECTION_ID = "collection_id";
        /**
         * The key named COLLECT is "collect", while CollectInfo, CollectCollection and others use
         * "collect_id".
         */
        String COLLECT = "collect";
    }

    public interface CollectList {
        String COLLECT_LIST_URL = BASIC_URL +
                "api/v1.0/collect_list.php";
        String PAGE = "page";
        String PERNUMBER = "pernumber";
    }

    public interface CollectInfo {
        String COLLECT_INFO_URL = BASIC_URL +
                "api/v1.0/collect_info.php";
        String COLLECT_ID = "collect_id";
    }

    public interface AuctionCollectionPhoto {
        String AUCTION_COLLECTION_PHOTO_URL = BASIC_URL + "api/v1.0/auction_collection_photo.php";
        /**
         * The key here is "auction". AuctionInfo, AuctionEndInfo and other auction endpoints use
         * "auction_id".
         */
        String AUCTION = "auction";
    }

    public interface AddAuction {
        String ADD_AUCTION_URL = BASIC_URL + "api/v1.0/auction_add.php";
        String NAME = "name";
        String DESC = "desc";
        String START = "start";
    }

    public interface CollectMine {
        String COLLECT_MINE_URL = BASIC_URL + "api/v1.0/collect_mine.php";
        String PAGE = "page";
        String PERNUMBER = "pernumber";
    }

    public interface CollectMyParticipate {
        String COLLECT_MY_PARTICIPATE_URL = BASIC_URL + "api/v1.0/collect_my_participate.php";
        String PAGE = "page";
        String PERNUMBER = "pernumber";
    }

    public interface AddCollect {
        String ADD_COLLECT_URL = BASIC_URL + "api/v1.0/collect_add.php";
        String START = "start";
        String NAME = "name";
        String END = "end";
        String DESC = "desc";
        String PHOTOS = "photos ";
    }

    public interface EditCollect {
        /**
         * Declares every key of AddCollect with identical strings and adds COLLECT_ID.
         */
        String EDIT_COLLECT_URL = BASIC_URL + "api/v1.0/collect_edit.php";
        String START = "start";
        String NAME = "name";
        String END = "end";
        String DESC = "desc";
        String PHOTOS = "photos ";
        String COLLECT_ID = "collect_id";
    }

    public interface CollectCollectionList {
        String COLLECT_COLLECTION_LIST_URL = BASIC_URL + "api/v1.0/collect_collection_list.php";
        String COLLECT_ID = "collect_id";
    }

    public interface UserFeedback {
        String USER_FEEDBACK_URL = BASIC_URL + "api/v1.0/user_feedback.php";
        String CONTACT = "contact";
        String CONTENT = "content";
    }

    public interface UserBrandReturn {
        String USER_BRAND_RETURN_URL = BASIC_URL + "api/v1.0/user_brand_return.php";
        String BRAND = "brand";
    }

    public interface UserMyCoin {
        String USER_MY_COIN_URL = BASIC_URL + "api/v1.0/user_my_coin.php";
    }

    public interface UserPasswordAdd {
        String USER_PASSWORD_ADD_URL = BASIC_URL + "api/v1.0/user_password_add.php";
        String NEW = "new";
        String CONFIRM = "confirm";
    }

    public interface UserPasswordModify {
        /**
         * Takes the same new and confirm keys as UserPasswordAdd, plus old.
         */
        String USER_PASSWORD_MODIFY_URL = BASIC_URL + "api/v1.0/user_password_modify.php";
        String OLD = "old";
        String NEW = "new";
        String CONFIRM = "confirm";
    }

    public interface UserPhone {
        String USER_PHONE_URL = BASIC_URL + "api/v1.0/user_phone.php";
        String CONFIRM = "confirm";
        String PHONE = "phone";
    }

    public interface AddressList {
        String USER_ADDRESS_LIST_URL = BASIC_URL + "api/v1.0/user_address_list.php";
    }

    public interface AddressAdd {
        String USER_ADDRESS_ADD_URL = BASIC_URL + "api/v1.0/user_address_add.php";
        String NAME = "name";
        String PHONE = "phone";
        String CITY = "city";
        String STREET = "street";
        String CODE = "code";
        String DEFAULT = "default";
    }

    public interface UserAddressDefault {
        String USER_ADDRESS_DEFAULT_URL = BASIC_URL + "api/v1.0/user_address_default.php";
        String ID = "id";
    }

    public interface UserAddressDelete {
        String USER_ADDRESS_DELETE_URL = BASIC_URL + "api/v1.0/user_address_delete.php";
        String ID = "id";
    }

    public interface UserAddressEdit {
        /**
         * Repeats all six AddressAdd keys and adds id. UserAddressDefault and UserAddressDelete
         * take only id.
         */
        String USER_ADDRESS_EDIT_URL = BASIC_URL + "api/v1.0/user_address_edit.php";
        String ID = "id";
        String NAME = "name";
        String PHONE = "phone";
        String CITY = "city";
        String STREET = "street";
        String CODE = "code";
        String DEFAULT = "default";
    }

    /**
     * Gives each endpoint a unique int, running 1 through 116 in this listing with no gaps or
     * repeats. The numbering does not follow the order of the interfaces above, so a new code
     * should take the next unused number, 117. These codes share their range with RequestMethod:
     * API_GET_CODE and RequestMethod.GET are both 1, and API_REGISTER and RequestMethod.POST are
     * both 2. Both sets are plain ints, so the compiler cannot tell them apart.
     */
    public interface Api {
        int API_GET_CODE = 1;
        int API_REGISTER = 2;
        int API_LOGIN = 3;
        int API_UPLOAD_PHOTO = 4;
        int API_USER_INFO = 5;
        int API_MY_COLLECTION = 6;
        int API_MY_FOCUSED_COLLECTION = 7;
        int API_UPLOAD_COLLECTION = 8;
        int API_UPLOAD_COLLECTION_PHOTO = 9;
        int API_COLLECTION_INFO = 10;
        int API_CATEGORY_INFO = 11;
        int API_CATEGORY_FIELDS = 12;
        int API_ADD_COLLECT = 13;
        int API_COLLECTION_INFO_PREVIEW = 14;
        int API_EDIT_COLLECTION = 15;
        int API_COLLECT_MINE = 16;
        int API_COLLECT_MY_PARTICIPATE = 17;
        int API_COLLECT_LIST = 18;
        int API_COLLECT_INFO = 19;
        int API_EDIT_COLLECT = 20;
        int API_AUCTION_ADD = 21;
        int API_COLLECT_COLLECTION = 22;
        int API_AUCTION_INFO = 23;
        int API_AUCTION_COLLECTION_CHOOSE = 24;
        int API_COLLECT_COLLECTION_EXIST = 25;
        int API_AUCTION_COLLECTION_EXIST = 26;
        int API_AUCTION_PREVIEW_LIST = 27;
        int API_AUCTION_AUCTION_LIST = 28;
        int API_AUCTION_DELEGATION = 29;
        int API_AUCTION_COLLECTION_INFO = 30;
        int API_AUCTION_MINE = 31;
        int API_AUCTION_MY_PARTICIPATE = 32;
        int API_AUCTION_ALL = 33;
        int API_AUCTION_COLLECTION_ADD = 34;
        /**
         * Sits among the api/v1.0 codes even though Version's URL is a JSON file outside api/v1.0.
         */
        int API_VERSION = 35;
        int API_COLLECT_COLLECTION_LIST = 36;
        int API_AUCTION_COLLECTION_SORT = 37;
        int API_LOGIN_VERIFY = 38;
        int API_AUCTION_END = 39;
        int API_AUCTION_END_INFO = 40;
        int API_USER_CENTER_INFO = 41;
        int API_AUCTION_PREVIEW_MINE = 42;
        int API_AUCTION_PREVIEW_PARTICIPATE = 43;
        int API_USER_EMAIL = 44;
        int API_AUCTION_BRAND_GET = 45;
        int API_USER_ADDRESS_LIST = 46;
        int API_USER_ADDRESS_ADD = 47;
        int API_USER_PASSWORD_ADD = 48;
        int API_USER_PASSWORD_MODIFY = 49;
        int API_USER_PHONE = 50;
        int API_USER_ADDRESS_DEFAULT = 51;
        int API_USER_ADDRESS_DELETE = 52;
        int API_USER_ADDRESS_EDIT = 53;
        int API_AUCTION_BRAND_BUY = 54;
        int API_USER_BRAND = 55;
        int API_USER_BRAND_RETURN = 56;
        int API_AUCTION_COLLECTION_PHOTO = 57;
        int API_COLLECTION_DEL = 58;
        int API_USER_ALL_ORDER = 59;
        int API_ORDER_PAY_INFO = 60;
        int API_ORDER_DELIVER_INFO = 61;
        int API_ORDER_CONFIRM_INFO = 62;
        int API_ORDER_PAYMENT = 63;
        int API_SELLER_ALL_ORDER = 64;
        int API_FRIEND_LIST_ALL = 65;
        int API_FRIEND_MINE = 66;
        int API_BUYER_CONFIRM_ORDER = 67;
        int API_COLLECTION_FOCUS = 68;
        int API_FRIEND_ADD = 69;
        int API_FRIEND_INFO = 70;
        int API_FRIEND_DELETE = 71;
        int API_FRIEND_COMMENT_MODIFY = 72;
        int API_CIRCLE_MINE = 73;
        int API_CIRCLE_PARTICIPATE = 74;
        int API_CIRCLE_ADD = 75;
        int API_CIRCLE_INFO = 76;
        int API_CIRCLE_FRIEND_QUIT = 77;
        int API_WX_PRE_PAY = 78;
        int API_CIRCLE_INVITE_FRIEND = 79;
        int API_CIRCLE_EDIT = 80;
        int API_CIRCLE_DELETE = 81;
        int API_CIRCLE_AVATAR = 82;
        int API_USER_FEEDBACK = 83;
        int API_HOME = 84;
        int API_SELLER_DELIVER_COLLECTION = 85;
        int API_CREATE_NODE = 86;
        int API_FOCUS_USER_LIST = 87;
        int API_WX_LOGIN = 88;
        int API_WX_REGISTER = 89;
        int API_SEARCH_COLLECTION = 90;
        int API_SEARCH_CIRCLE = 91;
        int API_SEARCH_PREVIEW = 92;
        int API_SEARCH_COLLECT = 93;
        int API_FRIEND_NEW = 94;
        int API_FRIEND_ADD_AGREE = 95;
        int API_FIND_PASSWD = 96;
        int API_FIND_FRIEND = 97;
        int API_CIRCLE_HISTORY_MESSAGE = 98;
        int API_REMOVE_WX = 99;
        int API_SINGLE_HISTORY_MESSAGE = 100;
        int API_MESSAGE_LIST = 101;
        int API_AUCTION_HISTORY_MESSAGE = 102;
        int API_AUCTION_COLLECTION_PROCESS = 103;
        int API_REMIND_DELIVER = 104;
        int API_USER_COIN_PAY = 105;
        int API_DISCOUNT = 106;
        int API_USER_MY_COIN = 107;
        int API_USER_COIN_HISTORY = 108;
        int API_MESSAGE_SET = 109;
        int API_GET_MESSAGE_SET = 110;
        int API_ALI_PAY_ORDER = 111;
        int API_GET_CURRENT_STATUS = 112;
        int API_MY_ORDER_COUNT = 113;
        int API_ANONYMITY = 114;
        int API_FIXED_PRICE_INFO = 115;
        int API_FIXED_PRICE_ORDER = 116;
    }
}

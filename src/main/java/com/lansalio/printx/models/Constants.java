/*
 * Holds the server endpoint URLs as static strings. All but STATE and CITY are built by appending
 * a script name to BASE_URL; those two point at a separate regions host.
 */
package com.lansalio.printx.models;

/**
 * Keeps the server urls as public variables
 */
public class Constants {

    /**
     * These fields are not final, so they can be reassigned. The derived URLs are concatenated
     * once, at class initialisation, so changing BASE_URL afterwards does not change them.
     */
    public static String
            BASE_URL = "https://shop-backend.example/android/",
            TAG = "testing",
            GET_PASSWORD = BASE_URL + "getPassword.php",
            REGISTER = BASE_URL + "registration.php",
            FORGOT_PASSWORD = BASE_URL + "forgotPassword.php",
            LOGIN_USER = BASE_URL + "login.php",
            GET_ALL_PRODUCT = BASE_URL + "getAllProduct.php",
            POST_ORDER = BASE_URL + "postOrder.php",
            STATE = "http://regions-api.example/state.php",
            CITY = "http://regions-api.example/city.php";


    /**
     * These are final and cannot be reassigned, but like the group above they take BASE_URL's
     * value at class initialisation.
     */
    public final static String
            GET_BANNER = BASE_URL + "getBanner.php",
            UPDATE_PROFILE = BASE_URL + "updateProfile.php",
            ORDER_HISTORY = BASE_URL + "getOrderHistory.php",
            ORDER_HISTORY_PRODUCT = BASE_URL + "getOrderHistoryProduct.php",
            CANCEL_ORDER = BASE_URL + "cancelOrder.php",
            CHANGE_PASSWORD = BASE_URL + "changePassword.php";

}

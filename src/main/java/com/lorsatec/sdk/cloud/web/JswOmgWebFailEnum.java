package com.lorsatec.sdk.cloud.web;

/**
 * Why a cloud login failed.
 */
public enum JswOmgWebFailEnum {
    /** The server could not be reached. */
    NETWORK_ERROR,
    /** The server knows no account of that name. */
    ACCOUNT_NOT_FOUND,
    /** The password does not match the account. */
    WRONG_PASSWORD,
    /** Any other answer of the server. */
    SERVER_ERROR
}

package com.synotor.myfreecash.models;

/**
 * A response type of APIService; nothing reads its fields.
 */
public class ShareMessage {
}

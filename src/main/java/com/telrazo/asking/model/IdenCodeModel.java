package com.telrazo.asking.model;

/**
 * Result of an SMS code request. The code itself goes to the phone, so callers read only the
 * status of the response.
 */
public class IdenCodeModel {
}

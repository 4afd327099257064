package com.telrazo.asking.model;

/**
 * Row of the refresh-layout demo endpoints; the app reads none of its fields.
 */
public class RefreshModel {
}

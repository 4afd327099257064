package com.telrazo.asking.model;

/**
 * Declares no fields or methods, so an instance carries no data.
 */
public class MyConcernModel {
}

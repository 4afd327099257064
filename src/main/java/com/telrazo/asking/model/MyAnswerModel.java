package com.telrazo.asking.model;

/**
 * A question the user answered; it carries the question's fields.
 */
public class MyAnswerModel extends AskListModel {
}

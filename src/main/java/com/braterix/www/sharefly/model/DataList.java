package com.braterix.www.sharefly.model;

import java.util.ArrayList;

/**
 * The list of files selected for sending.
 */
public class DataList<T> extends ArrayList<T> {
}

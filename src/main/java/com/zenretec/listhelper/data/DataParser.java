/*
 * Contract for turning a raw response string into a DataResponse.
 */
package com.zenretec.listhelper.data;

public interface DataParser {

    DataResponse parse(String res);
}

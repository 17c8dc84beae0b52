/*
 * Response body listing the values that validation accepted.
 */
package com.c2s.formlib.data;

import java.util.List;

public class ValidateCacheDataResponse {
    public List<String> valuesValidated;

}

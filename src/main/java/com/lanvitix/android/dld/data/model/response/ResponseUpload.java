/*
 * Specializes BaseResponse with String as its type argument and adds no members of its own.
 */
package com.lanvitix.android.dld.data.model.response;

public class ResponseUpload extends BaseResponse<String> {

}

// Stand-in for Google Play services' ApiException (Play services don't run here): a failed call
// with its status code (12501 = sign-in cancelled, 12500 = sign-in failed).
package com.google.android.gms.common.api

class ApiException(val statusCode: Int) : Exception("$statusCode")

/*
 * Subclasses BaseResponse with the androidx Nullable annotation type as its type argument.
 */
package com.lanvitix.android.dld.data.model.response

import androidx.annotation.Nullable

class ResponseNull : BaseResponse<Nullable>()

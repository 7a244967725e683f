/*
 * Span sizes and imgLv level codes used by FaceShowData rows.
 */
package com.talritro.newfaceshow.utils

const val IMG_BIG_SPAN_SIZE = 2

const val IMG_IN_SPAN_SIZE = 1

const val IMG_RIGHT_LV = 2

const val IMG_OTHER_LV = 3
const val IMG = 1

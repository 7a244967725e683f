/*
 * Holds comment and praise counts as strings and returns their sum, with an empty string counting
 * as zero.
 */
package com.talritro.newfaceshow.entity

data class NewX(
        val comment: String="",
        val praise: String=""
){
    fun total(): Int {
        return (if (this.comment.isNotEmpty()){Integer.valueOf(comment)}else {0})+(if (this.praise.isNotEmpty()){
            Integer.valueOf(praise)
        }else{0})
    }
}

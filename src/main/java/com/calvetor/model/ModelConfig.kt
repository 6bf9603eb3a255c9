/*
 * Holds three fixed integer id lists that are unsorted and can overlap. For example, 14 appears in
 * both condenseBoiler and supportZeroColdWater, and 5 appears in both condenseBoiler and
 * existTank.
 */
package com.calvetor.model

object ModelConfig {

     val condenseBoiler = arrayListOf(5, 10, 36, 14, 15, 50)
     val supportZeroColdWater = arrayListOf(3, 4, 8, 11, 14, 17, 20, 23, 26, 29, 31, 34, 37, 40, 108, 109, 111, 112, 116, 117, 121, 122, 124, 125, 42, 44, 46, 48, 50, 52, 55, 127, 128, 130, 131, 133, 134, 136, 57, 59, 62, 65, 68, 70, 72, 92, 94, 139, 140, 141, 142, 144, 145, 147, 148, 152, 153)
     val existTank = arrayListOf(5, 6, 9, 12, 15, 18, 21, 24, 110, 113, 126, 129, 132, 135, 27, 32, 35, 38, 41, 43, 47, 45, 49, 51, 53, 82, 84, 86, 96, 118, 123, 60, 63, 66, 69, 71, 73, 143, 146, 149, 154)
}

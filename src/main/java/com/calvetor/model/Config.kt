/*
 * Carries three integer id lists, named the same as those in ModelConfig.
 */
package com.calvetor.model

data class Config(val condenseBoiler : List<Int>, val supportZeroColdWater : List<Int>, val existTank : List<Int>)

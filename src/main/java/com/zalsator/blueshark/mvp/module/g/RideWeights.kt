/*
 * Holds six fixed weights, from 1.0 down to 0.1, in a companion object so callers read them
 * through static-style getters without creating an instance.
 */
package com.zalsator.blueshark.mvp.module.g

class RideWeights : WeightProvider {

    companion object {

        /**
         * The weights are private and exposed only through the getters below, so callers cannot
         * change them from outside.
         */
        private var weight100 = 1.0
        private var weight80 = 0.8
        private var weight60 = 0.6
        private var weight40 = 0.4
        private var weight20 = 0.2
        private var weight10 = 0.1

        fun getWeight100(): Double {
            return weight100
        }

        fun getWeight80(): Double {
            return weight80
        }

        fun getWeight60(): Double {
            return weight60
        }

        fun getWeight40(): Double {
            return weight40
        }

        fun getWeight20(): Double {
            return weight20
        }

        fun getWeight10(): Double {
            return weight10
        }
    }

}

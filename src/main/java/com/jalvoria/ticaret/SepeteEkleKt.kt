package com.jalvoria.ticaret

    /**
     * Bundle key names; SepeteEkle reads its product index from "uid".
     */
    private val ARG_PARAM1 = "param1"
    private val ARG_PARAM2 = "param2"

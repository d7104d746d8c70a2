package com.raltevex.support.adapter

/*
 * Pairs optional index content with optional app version data, both null by default.
 */
package com.raltevex.support.entity

data class IndexData(var indexEntity: IndexEntity? = null, var appVersionEntity: AppVersionEntity? = null)

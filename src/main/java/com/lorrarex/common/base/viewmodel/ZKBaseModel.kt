/*
 * Empty open base type that bounds ZKBaseViewModel's type parameter.
 */
package com.lorrarex.common.base.viewmodel

open class ZKBaseModel

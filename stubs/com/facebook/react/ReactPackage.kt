/* Stand-in for React Native's ReactPackage: the type of a native package that an app lists. */
package com.facebook.react

/**
 * Declares none of React Native's module methods.
 */
interface ReactPackage

/* Stand-in for React Native's generated PackageList: this app links no native packages. */
package com.facebook.react

class PackageList(host: ReactNativeHost) {
  /**
   * Always an empty list here, whereas React Native's generated list holds its main package.
   */
  val packages: ArrayList<ReactPackage>
    get() = ArrayList()
}

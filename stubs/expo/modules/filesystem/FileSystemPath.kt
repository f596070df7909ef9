/* Stand-in for the integration layer's FileSystemPath: the type that PathSource names. */
package expo.modules.filesystem

open class FileSystemPath

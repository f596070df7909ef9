/*
 * Represents either no path or one resolved FileSystemPath, so a when over it can be exhaustive.
 */
package app.filesystem

import expo.modules.filesystem.FileSystemPath

sealed class PathSource {
    object NoPath : PathSource()
    class ResolvedPath(val path: FileSystemPath) : PathSource()
}

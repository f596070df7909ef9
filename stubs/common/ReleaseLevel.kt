/* Stand-in for the integration layer's ReleaseLevel: the React Native release levels. */
package common

enum class ReleaseLevel {
  EXPERIMENTAL,
  CANARY,
  STABLE,
}

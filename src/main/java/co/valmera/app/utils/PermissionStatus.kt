package co.valmera.app.utils

/**
 * Whether the app holds a permission, one per permission asked about.
 */
enum class PermissionStatus { GRANTED, DENIED }

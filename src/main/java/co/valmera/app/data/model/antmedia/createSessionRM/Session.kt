package co.valmera.app.data.model.antmedia.createSessionRM

/**
 * A created live session; no field of it is read yet.
 */
class Session

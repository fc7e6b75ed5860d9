/*
 * Joins ITitle and IId, so one row has both a title and an id.
 */
package su.priritia.pivnoidvor.model

interface IIdTitle : ITitle, IId

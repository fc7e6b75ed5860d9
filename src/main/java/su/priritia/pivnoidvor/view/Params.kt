package su.priritia.pivnoidvor.view

/**
 * Display flags. By default days are shown and days of neighbouring months are not.
 */
class Params constructor(

    //отображать ли дни на экране
    var withDays: Boolean = true,

    //вместе с днями отображать ли даты другого месяца после и до
    var withAnotherMonthsDays: Boolean = false

)

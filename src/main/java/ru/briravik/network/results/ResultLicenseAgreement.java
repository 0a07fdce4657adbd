package ru.briravik.network.results;

/**
 * infoagreement.php answers in the same shape as infoabout.php: the text under "text".
 */
public class ResultLicenseAgreement extends ResultInfoAbout {
}

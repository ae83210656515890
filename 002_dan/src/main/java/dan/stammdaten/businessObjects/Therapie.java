package dan.stammdaten.businessObjects;

/** Eine Pflegeaufgabe der Art Therapie (PFLEGEAUFGABEN.THERAPIE); das Programm fuehrt keinen Katalog dieser Aufgaben. */
public class Therapie extends BusinessObject {
}

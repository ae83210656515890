package dan.stammdaten.businessObjects;

/** Eine Pflegeaufgabe der Art Angebot (PFLEGEAUFGABEN.ANGEBOT); das Programm fuehrt keinen Katalog dieser Aufgaben. */
public class Angebot extends BusinessObject {
}

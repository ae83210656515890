package dan.stammdaten.businessObjects;

/** Eine Pflegeaufgabe der Art Grundpflege (PFLEGEAUFGABEN.GRUNDPFLEGE); das Programm fuehrt keinen Katalog dieser Aufgaben. */
public class Grundpflege extends BusinessObject {
}

package model;

/** Named only as a type by the viewer (a field or parameter that nothing reads). */
public final class PageLinkInfo {
}

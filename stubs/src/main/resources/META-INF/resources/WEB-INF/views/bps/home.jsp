<%-- Stand-in for the host platform: home page, the modules' menus grouped under their parent items. --%>
<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<jsp:include page="/WEB-INF/views/bps/header.jsp"/>
<h1><spring:message code="bps.title"/></h1>
<c:forEach var="group" items="${groups}">
<section>
<h2><c:choose><c:when test="${empty group.url}"><spring:message code="${group.labelKey}"/></c:when>
<c:otherwise><a href="<c:url value='/${group.url}'/>"><spring:message code="${group.labelKey}"/></a></c:otherwise></c:choose></h2>
<ul>
<c:forEach var="item" items="${children[group.id]}">
<li><a href="<c:url value='/${item.url}'/>"><spring:message code="${item.labelKey}"/></a></li>
</c:forEach>
</ul>
</section>
</c:forEach>
<jsp:include page="/WEB-INF/views/bps/footer.jsp"/>

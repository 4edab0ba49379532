<%@ include file="../common/erp_top.jspf" %>
<%@ include file="../common/end_screen.jspf" %>
</body>
</html>
